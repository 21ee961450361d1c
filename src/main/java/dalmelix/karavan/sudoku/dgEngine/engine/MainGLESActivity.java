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

/**
 * Creates its own GLSurfaceView in onCreate and makes it the whole content. Frames are drawn only
 * when frameTask asks, about fps times per second.
 */
public class MainGLESActivity extends Activity implements SensorEventListener {
	// Something else to use as a Timer
	private Handler handler = new Handler();

	// A reference to the Renderer used to response to our Callbacks
	private GameRenderer renderer;
	// Another reference to the current GLSurfaceView
	private GLSurfaceView surfaceView;

	private Boolean paused = false;

	// Accelerometer stuff
	private SensorManager sensorManager;
	private Sensor accelerometer;
	
	/**
	 * The frame delay is 1000 / 60 = 16 ms by integer division, about 62 frames per second at
	 * most. fps must not be 0.
	 */
	private int fps = 60;
	private boolean useSensor = false;	

	public void onCustomMessage(int id) {
	}
	
	/**
	 * Clearing the pending task first means repeated calls never stack extra frame loops.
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

	@Override
	public void onBackPressed() {
		// Runs on the GL thread; the renderer decides whether to exit.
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
	    // Get access to the SurfaceView the user will interact with
	    surfaceView = new GLSurfaceView(this);

	    // The GL version and config chooser must be set before setRenderer, and the render mode
	    // after it.
	    surfaceView.setPreserveEGLContextOnPause(true);
        this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        surfaceView.setEGLContextClientVersion(2);
        final ConfigChooser cc = new ConfigChooser();
        surfaceView.setEGLConfigChooser(cc);
        
        if (PixelFormat.RGBA_8888 != cc.getPixelFormat()) {
            this.surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
        }
        // Left at 0 without the sensor. sensorManager stays null, so onPause and onResume skip it.
        float myDevicesAccelerometersMaxXAxisValue = 0;
        if (useSensor) {
	        // Get a reference to a SensorManager
	        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	
	        // Get a reference to the accelerometer
	        accelerometer = sensorManager.getDefaultSensor(
	                Sensor.TYPE_ACCELEROMETER);
	        myDevicesAccelerometersMaxXAxisValue  = accelerometer.getMaximumRange();        
        }
	    // Create a renderer using the supplied max value
        renderer = new GameRenderer(this,
                myDevicesAccelerometersMaxXAxisValue,
                messageHandler);
                
        
        surfaceView.setRenderer(renderer);
        // Draws only on requestRender, which scheduleRender issues each tick.
        surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        
        this.setContentView(surfaceView);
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
	    // Runs after paused is cleared, so the frame loop starts again.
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
    // handle messages from application

	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case 1: // exit
				paused = true;
				MainGLESActivity.this.finish();
				break;
			case 2: // pause
				paused = true;
			    surfaceView.onPause();
			    // Stop listening to the accelerometer
			    if (sensorManager != null) {
			    	sensorManager.unregisterListener(MainGLESActivity.this);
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
		// The next frameTask sees paused and stops the loop.
		paused = true;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
	    final MotionEvent copy = MotionEvent.obtain(event);
	    surfaceView.queueEvent(new Runnable() {
	        @Override public void run() {
	        	renderer.handleTouchEvent(copy);
	        	copy.recycle();
	        }
	     }); 
	    return true;
	}

}
