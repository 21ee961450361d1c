package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.content.res.AssetManager;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** Stand-in for libGDX's Android files: internal files are the app's assets, local files its storage. */
class AndroidFiles implements Files {
	private final AssetManager assets;
	private final String localPath;
	private final String externalPath;

	AndroidFiles(Context context) {
		assets = context.getAssets();
		localPath = context.getFilesDir().getAbsolutePath() + "/";
		File external = context.getExternalFilesDir(null);
		externalPath = external == null ? null : external.getAbsolutePath() + "/";
	}

	@Override
	public FileHandle getFileHandle(String path, FileType type) {
		return new AssetFileHandle(type == FileType.Internal ? assets : null, new File(path), type);
	}

	@Override
	public FileHandle classpath(String path) {
		return getFileHandle(path, FileType.Classpath);
	}

	@Override
	public FileHandle internal(String path) {
		return getFileHandle(path, FileType.Internal);
	}

	@Override
	public FileHandle external(String path) {
		return getFileHandle(path, FileType.External);
	}

	@Override
	public FileHandle absolute(String path) {
		return getFileHandle(path, FileType.Absolute);
	}

	@Override
	public FileHandle local(String path) {
		return getFileHandle(path, FileType.Local);
	}

	@Override
	public String getExternalStoragePath() {
		return externalPath;
	}

	@Override
	public boolean isExternalStorageAvailable() {
		return externalPath != null;
	}

	@Override
	public String getLocalStoragePath() {
		return localPath;
	}

	@Override
	public boolean isLocalStorageAvailable() {
		return true;
	}

	/** A file handle that reads internal files through the AssetManager. */
	private static final class AssetFileHandle extends FileHandle {
		private final AssetManager assets;

		AssetFileHandle(AssetManager assets, File file, FileType type) {
			super(file, type);
			this.assets = assets;
		}

		@Override
		public FileHandle child(String name) {
			return new AssetFileHandle(assets, file.getPath().isEmpty() ? new File(name) : new File(file, name), type);
		}

		@Override
		public FileHandle sibling(String name) {
			return new AssetFileHandle(assets, file.getParent() == null ? new File(name) : new File(file.getParent(), name), type);
		}

		@Override
		public FileHandle parent() {
			File parent = file.getParentFile();
			return new AssetFileHandle(assets, parent == null ? new File("") : parent, type);
		}

		@Override
		public InputStream read() {
			if (assets == null) return super.read();
			try {
				return assets.open(path());
			} catch (IOException e) {
				throw new GdxRuntimeException("Error reading file: " + file + " (" + type + ")", e);
			}
		}

		@Override
		public boolean exists() {
			// An internal path that names an asset folder reports false here, since only opening
			// it as a file is tried; libGDX's Android handle also lists the folder and counts it
			// as existing.
			if (assets == null) return super.exists();
			try {
				assets.open(path()).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	}
}
