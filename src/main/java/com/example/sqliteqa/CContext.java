/*
 * Sets up process-wide state when the application starts. onCreate stores this instance in a
 * static field, installs a default uncaught-exception handler that logs the stack trace and ends
 * the process, and creates the shared Handler. It then calls Sistema.InicializaEntorno, copies
 * Sistema.BD_PATH into Sistema.localRoot, and configures the image loader with a disk cache under
 * that path.
 */
package com.example.sqliteqa;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Application subclass; onCreate stores the singleton, so getInstance and getContext return null
 * until the process has created it.
 */
public class CContext extends Application {

	public enum Mode{
		PHONE,TABLET7, TABLET10
	}

	/**
	 * Created in onCreate, which runs on the main thread, so Runnables posted here run on the main
	 * looper.
	 */
	public static Handler mHandler; 
	private static CContext _me;
	
	public static CContext getInstance(){
		return _me;
	}
	public static Context getContext(){
		return _me;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		_me = this;
		// Any failure while building the trace is swallowed, so traza stays "" and the Sistema log
		// call and process exit still run.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				String traza = "";
				try {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					ex.printStackTrace(pw);
					traza = "uncaughtException_" + sw.toString();
					pw.close();
					sw.close();
					// Manejar la traza del error
					Log.e("MangaPlaf", traza);
					
				} catch (Exception e2) {
				}
				Sistema.c_ControlErrores.addToLog("**** ERROR_ :  "+ traza);
				// Ends the process right after logging instead of returning to the default
				// handler, so the platform's crash dialog is not shown.
				System.exit(0);
			}
		});
		mHandler = new Handler();
		Sistema.InicializaEntorno(this, null);
		Sistema.localRoot = Sistema.BD_PATH;
		
		// Three loader threads take the newest request first (LIFO) at below-normal priority. The
		// memory cache holds 2,000,000 bytes. Disk files are named by the MD5 of their key and
		// stored without a size limit in BD_PATH + "cache".
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3).tasksProcessingOrder(QueueProcessingType.LIFO).threadPriority(Thread.NORM_PRIORITY - 1).memoryCacheSize(2000000).discCacheFileNameGenerator(new Md5FileNameGenerator()).discCache(new UnlimitedDiscCache(new File(Sistema.BD_PATH + "cache"))).build();
		// ImageLoader must be initialised before any other code asks it to load an image.
		ImageLoader.getInstance().init(config);
	}
	

	
}
