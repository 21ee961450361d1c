/*
 * Holds a text string together with its measured width and height and a numeric key. update stores
 * the key and text first, then measures the text with the given GlyphLayout and font.
 */
package app.ui2;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;

public class CachedLabel {
	private float width;
	private float height;
	private String text;
	private long key;
	
	public float getHeight() {
		return height;
	}
	
	public String getText() {
		return text;
	}
	
	public float getWidth() {
		return width;
	}
	
	public void update(long time, String label, GlyphLayout layout, BitmapFont font) {
		setKey(time);
		setText(label);
		// The layout is measured from the stored text, so the width and height always describe the
		// current text.
		layout.setText(font, getText());
		setWidth(layout.width);
		setHeight(layout.height);
	}

	public void setHeight(float height) {
		this.height = height;
	}
	
	public void setKey(long key) {
		this.key = key;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
}
