package com.badlogic.gdx.backends.android;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.utils.IntSet;

/**
 * Stand-in for libGDX's Android input: the view's touches and keys reach the input processor at
 * the start of the next frame, in view pixels with y down; caught keys are not passed on.
 */
class AndroidInput extends MockInput implements View.OnTouchListener, View.OnKeyListener {
	private final Application app;
	private final IntSet caughtKeys = new IntSet();
	private InputProcessor processor;

	AndroidInput(Application app, View view) {
		this.app = app;
		view.setOnTouchListener(this);
		view.setOnKeyListener(this);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
	}

	@Override
	public void setInputProcessor(InputProcessor processor) {
		this.processor = processor;
	}

	@Override
	public InputProcessor getInputProcessor() {
		return processor;
	}

	@Override
	public void setCatchKey(int keycode, boolean catchKey) {
		if (catchKey) caughtKeys.add(keycode);
		else caughtKeys.remove(keycode);
	}

	@Override
	public boolean isCatchKey(int keycode) {
		return caughtKeys.contains(keycode);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int index = event.getActionIndex();
		int x = (int) event.getX(index), y = (int) event.getY(index), pointer = event.getPointerId(index);
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				post(() -> processor.touchDown(x, y, pointer, Input.Buttons.LEFT));
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				post(() -> processor.touchUp(x, y, pointer, Input.Buttons.LEFT));
				break;
			case MotionEvent.ACTION_CANCEL:
				post(() -> processor.touchCancelled(x, y, pointer, Input.Buttons.LEFT));
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++) {
					int px = (int) event.getX(i), py = (int) event.getY(i), p = event.getPointerId(i);
					post(() -> processor.touchDragged(px, py, p));
				}
				break;
		}
		return true;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only key down and up are passed on: no keyTyped reaches the processor, unlike libGDX's
		// Android input.
		if (event.getAction() == KeyEvent.ACTION_DOWN) post(() -> processor.keyDown(keyCode));
		else if (event.getAction() == KeyEvent.ACTION_UP) post(() -> processor.keyUp(keyCode));
		return isCatchKey(keyCode);
	}

	private void post(Runnable event) {
		app.postRunnable(() -> {
			if (processor != null) event.run();
		});
	}
}
