/*
 * Application subclass that runs the SafeDK bridge hook before the framework's onCreate. It then
 * activates AppMetrica with the key in appMetricaApiKey and turns on AppMetrica's automatic
 * activity tracking.
 */
package dalmelix.karavan.sudoku;

import android.app.Application;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

public class MyApplication extends Application
{
	public static String appMetricaApiKey = "YOUR_APPMETRICA_API_KEY";

	@Override
	public void onCreate()
	{
		Logger.d("SafeDK|SafeDK: App> Ldraziw/karavan/sudoku/MyApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();
		AppMetricaConfig config = AppMetricaConfig.newConfigBuilder(appMetricaApiKey).build();
		AppMetrica.activate(getApplicationContext(), config);
		AppMetrica.enableActivityAutoTracking(this);
	}
}
