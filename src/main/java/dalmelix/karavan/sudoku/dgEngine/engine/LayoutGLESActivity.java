package dalmelix.karavan.sudoku.dgEngine.engine;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import gles.ConfigChooser;
import gles.GameRenderer;

import scene.InputEvent2;

/**
 * Hosts a GLSurfaceView passed in through setupGl. Frames are drawn only when frameTask requests
 * them, about fps times per second.
 */
public class LayoutGLESActivity extends Activity implements SensorEventListener {

	// A reference to the Renderer used to response to our Callbacks
	private GameRenderer renderer;
	// Another reference to the current GLSurfaceView
	private GLSurfaceView surfaceView;
	// The Handler that is used for submitting frames
	private Handler handler = new Handler();
	private Boolean paused = false;
	private SensorManager sensorManager;
	private Sensor accelerometer;
	/**
	 * postDelayed gets 1000 / 60 = 16 ms by integer division, so up to about 62 frames per second.
	 * An fps of 0 would throw ArithmeticException.
	 */
	private int fps = 60;
	private boolean useSensor = false;

	public void onCustomMessage(int id) {
	}

	/**
	 * Removing first keeps at most one frameTask pending, so a repeated call does not double the
	 * frame rate.
	 */
	void scheduleRender() {
		// Remove any callbacks
		handler.removeCallbacks(frameTask);
		// If we're paused, we don't want to schedule a new task.
		if (!paused) {
			// Submit a new task
			handler.postDelayed(frameTask, 1000 / fps);
			surfaceView.requestRender();
		}
	}
	
	public void onInputEvent(InputEvent2 event) {
		renderer.handleInputEvent(event);
	}
	/**
	 * Must run before onResume, onPause and any input, since they all use surfaceView. The GL
	 * version and config chooser must be set before setRenderer, and the render mode after it.
	 */
	public void setupGl(GLSurfaceView surfaceView_) {
		this.surfaceView = surfaceView_;
		
	    this.surfaceView.setPreserveEGLContextOnPause(true);
        this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        this.surfaceView.setEGLContextClientVersion(2);
        final ConfigChooser cc = new ConfigChooser();
        this.surfaceView.setEGLConfigChooser(cc);
        
        if (PixelFormat.RGBA_8888 != cc.getPixelFormat()) {
        	this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        
        // Stays 0 when useSensor is false. sensorManager then stays null, so sensor registration
        // is skipped.
        float myDevicesAccelerometersMaxXAxisValue = 0;
		if (useSensor) {
	        // Get a reference to a SensorManager
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	
	        // Get a reference to the accelerometer
	        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	        myDevicesAccelerometersMaxXAxisValue  = accelerometer.getMaximumRange();        
		}
        
        // Create a renderer using the supplied max value
        renderer = new GameRenderer(this,
                myDevicesAccelerometersMaxXAxisValue,
                messageHandler);
                
        
        this.surfaceView.setRenderer(renderer);
        this.surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	@Override
	public void onBackPressed() {
		// queueEvent runs the handler on the GL thread. The activity is not finished here; the
		// renderer decides.
		surfaceView.queueEvent(new Runnable() {
            @Override public void run() {
            	renderer.handleBackPressed();
            }
         });
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    surfaceView.onPause();
	    // Mark the fact that we've been paused
	    paused = true;
	    // Stop listening to the accelerometer
	    if (sensorManager != null) {
	    	sensorManager.unregisterListener(this);
	    }
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    // Re-enable the sensor listener
	    if (sensorManager != null) {
	    	sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
	    }
        
	    // Resume the SurfaceView
	    surfaceView.onResume();
	    paused = false;
	    // Must follow paused = false, or the frame loop would not restart.
	    scheduleRender();
	}

	@Override
	public void onSensorChanged(final SensorEvent event) {

	    float myDevicesAccelerometersMaxXAxisValue = event.sensor.getMaximumRange();
	    
	    // We're interested in the accelerometer data
	    if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
	        
	        // Dispatch the accelerometer values to the QueueEvent
	        // method of the GLSurfaceView so they are handled on the
	        // GL thread.
	    	surfaceView.queueEvent(new Runnable(){
	            @Override public void run() {
	            	renderer.handleSensorValues(event.values);
	            }
	         }); 
	    }
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	    // DO NOTHING

	}

	/**
	 * Created on the main thread, so messages posted from the GL thread run on the UI thread. 1
	 * finishes the activity, 2 stops rendering and sensors without an Activity pause, and any
	 * other code goes to onCustomMessage.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1: // exit
				paused = true;
				LayoutGLESActivity.this.finish();
				break;
			case 2: // pause
				paused = true;
			    surfaceView.onPause();
			    // Stop listening to the accelerometer
			    if (sensorManager != null) {
			    	sensorManager.unregisterListener(LayoutGLESActivity.this);
			    }
				break;
			default:
				onCustomMessage(message.what);
			}
		}
	};
	private final Runnable frameTask = new Runnable() {
		@Override
		public void run() {
			scheduleRender();
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// A pending frameTask then stops instead of rescheduling.
		paused = true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    final MotionEvent eventCopy = MotionEvent.obtain(event);
	    surfaceView.queueEvent(new Runnable() {
	        @Override public void run() {
	        	renderer.handleTouchEvent(eventCopy);
	        	eventCopy.recycle();
	        }
	     }); 
	    return true;
	}

}
