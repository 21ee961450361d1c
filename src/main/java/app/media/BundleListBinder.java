package app.media;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

import com.google.common.collect.ImmutableList;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/** Binder for a list of {@link Bundle bundles}. */
public final class BundleListBinder extends Binder {

  private static final int FETCH_COMMAND = IBinder.FIRST_CALL_TRANSACTION;
  // Size limit of a single reply.
  private static final int maxBundleSize =
      Util.SDK_INT >= 30
          ? IBinder.getSuggestedMaxIpcSizeBytes()
          : 64 * 1024;
  private final ImmutableList bundles;

  public BundleListBinder(List bundles) {
    // Bundles are served from this list by index, so order matters to fetchBundles.
    this.bundles = ImmutableList.copyOf(bundles);
  }

  /**
   * Gets the bundles stored in the provided binder.
   *
   * @param binder IBinder from which to get the bundles.
   * @return The list of {@link Bundle}.
   */
  public static ImmutableList fetchBundles(IBinder binder) {
    ImmutableList.Builder bundlesBuilder = ImmutableList.builder();
    int index = 0;
    boolean hasNext = true;
    while (hasNext) {
      Parcel data = Parcel.obtain();
      try {
        Parcel reply = Parcel.obtain();
        try {
          // Asks for bundles starting after the ones already collected.
          data.writeInt(index);
          try {
            binder.transact(FETCH_COMMAND, data, reply, 0);
          } catch (RemoteException e) {
            // Rethrown unchecked, so a dead remote aborts the whole fetch.
            throw new RuntimeException(e);
          }
          int flag;
          // Each 1 is followed by exactly one bundle; the first other value ends this batch.
          while ((flag = reply.readInt()) == 1) {
            Bundle bundle = Assertions.checkNotNull(reply.readBundle());
            bundlesBuilder.add(bundle);
            index++;
          }
          // Only 0 ends the list; any other value requests the next batch.
          hasNext = flag != 0;
        } finally {
          reply.recycle();
        }
      } finally {
        data.recycle();
      }
    }
    return bundlesBuilder.build();
  }

  @Override
  protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException {
    switch (code) {
      case FETCH_COMMAND:
        // Without a reply parcel nothing can be returned, so the call is reported unhandled.
        if (reply == null) {
          return false;
        }
        int bundleCount = bundles.size();
        // Resumes at the index the client sends, which is the count it already holds.
        int startIndex = data.readInt();
        int i;
        // The size is checked before each write, so a reply may exceed the limit by one bundle.
        // The first remaining bundle is always written, so every batch makes progress.
        for (i = startIndex; i < bundleCount && reply.dataSize() < maxBundleSize; i++) {
          reply.writeInt(1); // Signal that a bundle follows.
          reply.writeBundle((Bundle) bundles.get(i));
        }
        // 2 tells the client more bundles remain; 0 ends the list.
        reply.writeInt(i < bundleCount ? 2 : 0);
        return true;
    }
    return super.onTransact(code, data, reply, flags);
  }
}
