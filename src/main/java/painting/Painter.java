package painting;

import layout.Box;

import render.RenderTarget;

import geometry.Size;

/**
 * Contract for objects that draw into a render target.
 */
public interface Painter {
    public interface Target {
        public RenderTarget getTarget();
        public Size getSize();
    }
    /**
     * Draws within the given constraint box.
     */
    Object paint(Target target, Box constraint);
}
