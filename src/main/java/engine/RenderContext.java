package engine;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * What GL objects need from the app on the GL thread: its assets and resources.
 */
public class RenderContext {
    private final Context context;

    public RenderContext(Context context) {
        this.context = context;
    }

    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Reads a text asset, e.g. "shaders/toy2.vert".
     */
    public String readAsset(String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Missing asset " + path, e);
        }
    }
}
