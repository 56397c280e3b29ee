/*
 * Static helper class for the whole app. InicializaEntorno stores a Context and an Activity, and
 * getMainContext, showMessage, the error logger and the intent helpers all read them, so it must
 * run before any of those. Storage paths are built once under external storage; BD_PATH receives
 * copied assets, downloads and the Log.txt file written by c_ControlErrores. The rest are
 * independent conversions: number parsing that turns failures into zero, dates as yyyyMMdd or
 * dd/MM/yyyy strings and integers, HTTP fetches, file copying and deletion, and a bitmap processor
 * for an image loader.
 */
package com.example.sqliteqa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.webkit.WebView;

import com.nostra13.universalimageloader.core.assist.FlushedInputStream;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

@SuppressLint("SimpleDateFormat")
public class Sistema {
	public static final String AppNAME = "SqliteQALittle";
	/**
	 * Resolves to "SqliteQALittlePref".
	 */
	public static final String PREFERENCE_FILENAME = AppNAME+"Pref";
	
	/**
	 * Mutable app-wide settings kept in static fields. No method of this class reads them.
	 */
	public static boolean demo =false;
	public static int ordenar_capitulos=0; 
	public static boolean OcultarImagenListado=false; 
	public static boolean zipDescarga=false;  	
	public static String ordena_menu_mangas;
	public static boolean mantenerOn=false; 
	public static String localRoot; 
	public static String rutaMangas="";
	public static Integer fechaPublicidad=null;
	public static boolean verInvertido=false;
	public static Integer idioma;
	/**
	 * Pattern strings of the kind creaFormatoDecimal builds.
	 */
	public static String formatoDecimal="#.##";
	public static String formato2Decimal="#.##";
	/**
	 * Set by InicializaEntorno, or filled lazily from ac by getMainContext. Several methods read
	 * this field directly, so they need the initialisation first.
	 */
	private static Context context;
	/**
	 * Stays empty until InicializaEntorno runs; moveFile prefixes source names with it.
	 */
	private static String DATA_PATH="";
	/**
	 * Evaluated once at class load and always ends with a separator, so the paths below
	 * concatenate without adding one.
	 */
	public static final String DCIM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/" ;  
	/**
	 * Root folder for the app's files on external storage, the app name plus a trailing separator.
	 */
	public static final String BD_PATH=DCIM_PATH+AppNAME+"/";
	public static final String BACKUP_PATH=BD_PATH+"backup/";
	/**
	 * Line terminator used when building log text.
	 */
	public static String NL = "\r\n";
	/**
	 * Selects which part getEnFecha extracts.
	 */
	public enum enFecha{
		DIA, MES, ANIO; 
	}
	/**
	 * Seed for getDeviceID's last fallback when neither id source gives a usable value.
	 */
	private static final String E_Dosee_A = "drmfcc84e92mk248o3jj49343897";
	/**
	 * Activity from InicializaEntorno, used only to recover a context when none is stored.
	 */
	private static Activity ac;
	//Redondea las esquinas de la imagen y le añade un reflejo degradado debajo
	public static BitmapProcessor bitmapProcessor = new BitmapProcessor() {
		@Override
		public Bitmap process(Bitmap originalImage) {
			Bitmap bitmapWithReflection;
			try{
				// Step one: a 20 px rounded rectangle is painted as a mask, then SRC_IN draws the
				// image only where the mask is opaque, clearing the corners.
				Bitmap rounded = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(rounded);
				Paint paint = new Paint();
				Rect rect = new Rect(0, 0, originalImage.getWidth(), originalImage.getHeight());
				RectF rectF = new RectF(rect);
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(0xff424242);
				canvas.drawRoundRect(rectF, 20f, 20f, paint);
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				canvas.drawBitmap(originalImage, rect, rect, paint);
				// From here on the rounded copy is the source, so the reflection also has rounded
				// corners.
				originalImage = rounded;
				int width = originalImage.getWidth();
				int height = originalImage.getHeight();
				Matrix matrix = new Matrix();
				matrix.preScale(1f, -1f);
				// The bottom half (height/2 rows, integer division) is flipped vertically by the
				// -1 y-scale.
				Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0, height/2, width, height/2, matrix, false);
				// Only height/6 extra rows are added, so just the top of the flipped half shows.
				// Example: height 300 gives a 350-row result; the 150 reflected rows start at row
				// 301 and only 49 fit.
				bitmapWithReflection = Bitmap.createBitmap(width, height + height/6, Bitmap.Config.ARGB_8888);
				Canvas reflCanvas = new Canvas(bitmapWithReflection);
				reflCanvas.drawBitmap(originalImage, 0f, 0f, null);
				Paint defaultPaint = new Paint();
				defaultPaint.setColor(0xffd8d8d8);
				// One-pixel grey separator between the image and its reflection.
				reflCanvas.drawRect(0f, height, width, height + 1, defaultPaint);
				reflCanvas.drawBitmap(reflectionImage, 0f, height + 1, null);
				Paint gradientPaint = new Paint();
				LinearGradient shader = new LinearGradient(0f, originalImage.getHeight(), 0f,
						bitmapWithReflection.getHeight() + 1, 0x70ffffff, 0x00ffffff, Shader.TileMode.CLAMP);
				gradientPaint.setShader(shader);
				// DST_IN keeps the reflection's pixels but multiplies their alpha by the gradient,
				// which fades from 0x70 to fully transparent downwards.
				gradientPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				reflCanvas.drawRect(0f, height, width, bitmapWithReflection.getHeight() + 1, gradientPaint);
			}
			catch(Exception ex){
				// On any failure the current bitmap is returned unprocessed: the input if the
				// failure came before the rounding finished, otherwise the rounded copy.
				bitmapWithReflection = originalImage;
			}
			return bitmapWithReflection;
		}
	};
	/**
	 * Builds a DecimalFormat pattern with that many optional digits. Example: 3 gives "#.###" and
	 * 0 gives "#.".
	 */
	public static String creaFormatoDecimal(int numero_decimales){
		String result="#.";
		for (int i=0;i<numero_decimales;i++){
			result+="#";
		}
		return result;
	}
	/**
	 * Available system memory in whole MiB (1048576 = 1024*1024, with truncating division). It
	 * needs getMainContext to return a context.
	 */
	public static Long getMemory()
	{	
	    long availableMegs=0;
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager)getMainContext().getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	     availableMegs = mi.availMem / 1048576L;
		return availableMegs;
	}
	public static String getDataPath(){
		return DATA_PATH;
	}
	@SuppressWarnings("deprecation")
	public static Context getMainContext(){
		// When no context was registered, this falls back to the application context of the stored
		// Activity and logs the situation; with no Activity either there is nothing to log with,
		// since the log line itself asks for the context.
		if (context==null){
			context=!(ac==null)?ac.getApplicationContext():null;
			if (context!=null)
				c_ControlErrores.Error(new Exception("Contexto nulo : "), null); 
		}
		return context;
	}
	/**
	 * DATA_PATH comes from the Java package of the given context's class, not from the application
	 * id. Example: a context of class com.example.sqliteqa.MainActivity gives
	 * "/data/data/com.example.sqliteqa/".
	 */
	public static void InicializaEntorno(Context context, Activity act){
		Sistema.context = context; 
		DATA_PATH = "/data/data/"+context.getClass().getPackage().getName()+"/";
		ac = act;
	}
	/**
	 * Copies an asset of the same name into BD_PATH, overwriting any existing file. BD_PATH must
	 * already exist; only the two-argument overload creates it. An IOException is logged as
	 * Critico, which also shows a dialog, and false is returned.
	 */
	public static boolean copiarArchivosAssets(String file){
		boolean copiado=false;
		try {
			InputStream myInput = context.getAssets().open(file);
			String outFileName = BD_PATH+file;
			OutputStream myOutput = new FileOutputStream(outFileName);
			byte[] buffer = new byte[2048];
			int length;
			while ((length = myInput.read(buffer)) > 0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
			myOutput.close();
			myInput.close(); 
			copiado=true;
		} catch (IOException ex) { 
			c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Critico); 
		}
		return copiado;
	}
	/**
	 * With si_no_existe true, BD_PATH is created and the asset is copied only when the target is
	 * missing, so an existing file gives false. With false, the copy always overwrites.
	 */
	public static boolean copiarArchivosAssets(String file, boolean si_no_existe){
		boolean copiado=false;
		try{
			if (si_no_existe){
				File archivo=new File(BD_PATH);
				if (!archivo.exists()) archivo.mkdirs();
				archivo=new File(BD_PATH+file);
				if (!archivo.exists())
					copiado = copiarArchivosAssets(file);  
			}
			else
				copiado = copiarArchivosAssets(file);
		} catch (Exception ex) { 
			c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Critico);
		}
		return copiado;
	}	
	//copyName es para cambiar el nombre del archivo copiado
	public static boolean moveFile(String archivo, String path, boolean removeExtension, boolean reemplazar, String copyName) {
		boolean movido=false;
		// The source is looked up under DATA_PATH. The destination below is BD_PATH plus the name;
		// the path argument is only created as a directory.
		File origen=new File(DATA_PATH+archivo);		
		boolean exists = origen.exists();		
		try { 
			if (exists){
				File fichero=new File(path);
				try{fichero.mkdirs();} catch (Exception e){}
				if (removeExtension){ 
					// Cuts at the first dot, so "data.db.bak" becomes "data". A leading dot (pos
					// 0) leaves the name whole. A non-null copyName then replaces the name
					// entirely.
					int pos = archivo.indexOf(".");
					if (pos > 0)
						archivo = archivo.substring(0,pos);
				}
				archivo = (copyName==null)?archivo:copyName;
				File destino=new File(BD_PATH+archivo);  
				// An existing destination is kept unless reemplazar is set. movido becomes true
				// only when both the copy and the deletion of the source succeed; any exception
				// leaves false.
				if (!destino.exists() || reemplazar){ 
					copyFile(origen,  destino);
					if (origen.delete())
						movido=true;
				}
			}	  
		}
		catch (Exception ex){ 
		}
		return movido;
	}
	/**
	 * Copies the whole file through channels in one transferTo call, truncating dst first.
	 */
	public static void copyFile(File src, File dst) throws IOException{
		FileChannel inChannel = new FileInputStream(src).getChannel();
		FileChannel outChannel = new FileOutputStream(dst).getChannel();
		try{inChannel.transferTo(0, inChannel.size(), outChannel);}
		finally{if (inChannel != null) inChannel.close();
		if (outChannel != null)	outChannel.close();}
	}
	public static void cerrarAplicacion(){
		System.exit(0);
	}
	/**
	 * True for anything Double.parseDouble accepts, such as " 1.5 ", "1e3" or "NaN". A null
	 * argument throws NullPointerException, which this catch does not handle.
	 */
	public static boolean isNumeric(String cadena){
		boolean esNumero=false;
		try{Double.parseDouble(cadena);esNumero=true;}
		catch(NumberFormatException nfe){}
		return esNumero;
	}
	/**
	 * A non-Bitmap object fails the cast and null fails the check, so both give false.
	 */
	public static boolean isBitmap(Object obj){
		boolean esBitmap=false;
		try{
			Bitmap bmp = (Bitmap) obj;
			if (bmp!=null) esBitmap=true;
		}
		catch(Exception nfe){}
		return esBitmap;
	}
	/**
	 * Same as RellenaMasUno without the trailing space.
	 */
	public static String Rellena(String cadena,String Relleno2,String Posi,int NumTotal){
		return RellenaMasUno(cadena, Relleno2, Posi, NumTotal, false);
	}
	/**
	 * Fixes a string to NumTotal characters after dropping control characters below 32. Posi "I"
	 * keeps the rightmost characters or pads on the left; any other value keeps the leftmost or
	 * pads on the right. Examples: ("7","0","I",3) gives "007" and ("12345","0","I",3) gives
	 * "345". A multi-character fill can overshoot: "ab" padded right with "xy" to 5 gives
	 * "abxyxy". NumTotal <= 0 returns the input untouched, control characters included.
	 */
	public static String RellenaMasUno(String cadena,String Relleno2,String Posi,int NumTotal, boolean AnnadeFinal){
		String Jobcadena="";
		String Relleno="";
		int i;
		if (NumTotal>0){
			Relleno=Relleno2;
			if (Relleno.length()<=0)
				Relleno=" ";
			//Limpia cadena de Ascii Menores a 32
			for (i=0;i<cadena.length();i++){
				if (cadena.charAt(i)>31) 
					Jobcadena=Jobcadena+cadena.substring(i, i+1);
			}
			cadena=Jobcadena;
			Jobcadena="";
			if (cadena.length()>=NumTotal)
				if (Posi.compareTo("I")==0){	
					// Prepends characters from the end until exactly NumTotal are collected.
					for (i=cadena.length();i>0;i--){
						Jobcadena=cadena.charAt(i-1)+Jobcadena;  
						if (Jobcadena.length()==NumTotal)
							break;
					}
					cadena=Jobcadena;
				}
				else{
					cadena=cadena.substring(0, NumTotal);
				}
			else
				if (Posi.compareTo("I")==0){
					for (i=0;cadena.length()<NumTotal;i++)
						cadena=Relleno+cadena;
				}
				else{
					for (i=0;cadena.length()<NumTotal;i++)
						cadena=cadena+Relleno;
				}
			// The extra space is added after fixing the width, so the result is NumTotal+1 long.
			if ((AnnadeFinal)&&(cadena.length()>0))
				cadena=cadena+" ";
			Jobcadena=cadena;
		}
		else
			Jobcadena=cadena;
		return Jobcadena;
	}
	/**
	 * Pads or truncates the decimal text to a fixed number of places without rounding. Example:
	 * 3.5 with 2 gives "3.5", dot at index 1, target length 4, so "3.50"; 3.14159 with 2 is cut to
	 * "3.14". A null value is caught and gives "".
	 */
	public static String redondeaToString(Double valor, int decimales){
		String result = "";
		try{
			String aux=valor.toString();
			result = Rellena(aux, "0", "D", aux.indexOf(".")+decimales+1);
		}
		catch(Exception ex){
		}
		return result;
	}
	/**
	 * Unparseable text becomes 0 before rounding.
	 */
	public static Double redondea(String valor, int decimales){
		return redondea(parseDouble(valor).doubleValue(), decimales);
	}
	public static Double redondea(double valor, int decimales){
		Double result=0.;
		try{
			result = Round(valor, decimales);
		}
		catch(Exception ex){
		}
		return result;
	}
	/**
	 * Rounds half up by scaling. Example: 1.236 with 2 places gives 123.6, rounded to 124, divided
	 * back to 1.24. The scale is held as a float.
	 */
	private static Double Round(double Rval, int Rpl) {
		float p = (float)Math.pow(10,Rpl);
		double tmp = Math.round(Rval * p);
		return tmp / p;
	}
	/**
	 * A 10-character "DD/MM/YYYY" is rearranged to YYYYMMDD; any other text is parsed as it
	 * stands, and a failure gives 0.
	 */
	public static Integer fecha(String fecha){
		Integer result =0;
		try{
			if (fecha.length()==10) fecha=fecha.substring(6, 10)+fecha.substring(3, 5)+fecha.substring(0, 2);
			result = Integer.parseInt(fecha);
		}
		catch(Exception ex){
		}
		return result;
	}
	/**
	 * Exactly 8 characters are read as YYYYMMDD, anything else as DD/MM/YYYY positions. Text too
	 * short for those positions, or null, gives "".
	 */
	public static String getEnFecha(String fecha, enFecha en){
		try{
			switch (en){
			case DIA: return (fecha.length()==8)?fecha.substring(6, 8) :fecha.substring(0, 2); 
			case MES: return (fecha.length()==8)?fecha.substring(4, 6) :fecha.substring(3, 5);
			case ANIO: return (fecha.length()==8)?fecha.substring(0, 4)   :fecha.substring(6, 10);
			}
		}
		catch(Exception ex){}
		return "";
	}
	/**
	 * Inclusive bounds. With YYYYMMDD integers, numeric order matches date order.
	 */
	public static boolean entreFechas(int dFecha, int hFecha, int fecha) {
		return (fecha>=dFecha && fecha <=hFecha);
	}
	@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
	public static Integer fecha(String anio, String mes, String dia){
		Integer result=null;
		try{
			String fecha = anio+mes+dia;
			if (fecha.trim().equals("")) result = 0;
			else result = Integer.parseInt(anio+mes+dia);
		}
		catch (Exception ex){
			c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia);
		}
		return result;
	}
	/**
	 * An 8-digit YYYYMMDD becomes DD/MM/YYYY; anything else, 0 for example, is returned as plain
	 * digits.
	 */
	public static String toFechaHumano(Integer fecha){
		String aux=fecha.toString();
		if (aux.length()==8) 
			aux = aux.substring(6, 8)+"/"+aux.substring(4, 6)+"/"+aux.substring(0, 4);		
		return aux;
	}
	public static String toFechaHumano(String fecha){
		return (fecha.length()==8)?
				fecha.substring(6, 8)+"/"+fecha.substring(4, 6)+"/"+fecha.substring(0, 4):fecha;
	}
	/**
	 * "HHmmss" becomes "HH:mm" with the seconds dropped, so "093015" gives "09:30".
	 */
	public static String toHoraHumano(String hora){
		return (hora.length()==6)?
				hora.substring(0, 2)+":"+hora.substring(2, 4):hora;
	}
	/**
	 * The integer form loses a leading zero: 93015 has 5 digits and is returned unchanged as
	 * "93015".
	 */
	public static String toHoraHumano(Integer hora){
		String aux=hora.toString();
		if (aux.length()==6) 
			aux = aux.substring(0, 2)+":"+aux.substring(2, 4);		
		return aux;
	}
	//Obtiene la fecha actual respecto a que horario esta puesto el dispositivo
	public static String nowDate(){
		String s="";
		try{
			Calendar cal = Calendar.getInstance();			
			// Uses the device's default time zone and locale. A failure is logged and gives "".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			s=sdf.format(cal.getTime());
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia);}  
		return s;  
	}
	public static String nowHumanDate(){
		String s="";
		try{
			Calendar cal = Calendar.getInstance();			
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
			s=sdf.format(cal.getTime());
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia);  s="01/01/1900";}  
		return s;  
	}
	public static String nowHumanHour(){
		String s="";
		try{
			// nowTime handles its own errors and returns "", which passes through unchanged. The
			// "00:00" fallback only applies if an exception escapes.
			s=toHoraHumano(nowTime());
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia);  s="00:00";}  
		return s;  
	} 
	public static String nowTime(){
		String s="";
		try{
			Calendar cal = Calendar.getInstance();			
			SimpleDateFormat sdf = new SimpleDateFormat("HHmmss");
			s=sdf.format(cal.getTime());
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia); }  
		return s;  
	}
	public static String nowExactTime(){
		String s="";
		try{
			Time currentTime = new Time();
			currentTime.setToNow();
			// Second, minute and hour are joined unpadded and in that order. Example: 9:05:07
			// gives "0" + "7" + "5" + "9" = "0759". The length therefore varies.
			s="0"+String.valueOf(currentTime.second)+String.valueOf(currentTime.minute)+String.valueOf(currentTime.hour);
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia); }  
		return s;  
	}
	public static String nowExactTimeHuman(){
		String s="";
		try{
			Time currentTime = new Time();
			currentTime.setToNow();
			// Unpadded H:m:s, so 9:05:07 gives "9:5:7". The log lines use this form.
			s = String.valueOf(currentTime.hour)
					+":"+String.valueOf(currentTime.minute)+":"+String.valueOf(currentTime.second);
		}
		catch(Exception ex){ c_ControlErrores.Error(ex, c_ControlErrores.ErrorLevel.Advertencia); }  
		return s;  
	}
	/**
	 * Longer text is cut to size-1 characters plus a dot, keeping the total at size: "abcdef" with
	 * 4 gives "abc.". Null, or size 0 with non-empty text, throws inside and gives "".
	 */
	public static String truncar(String valor,short size){
		try{ 
			if (valor.length()>size)
					valor = valor.substring(0,size-1)+".";
		}
		catch(Exception ex){
			valor="";
		}
		return valor; 
	}
	public static class c_ControlErrores{
		public enum ErrorLevel { Leve, Advertencia, Grave, Critico }
		/**
		 * Leve does nothing. Advertencia and Critico show the dialog and then log. Grave shows a
		 * fixed message only when the class is exactly SocketException (subclasses included
		 * elsewhere do not match) and logs in both branches. A null level makes the switch throw
		 * NullPointerException, so the catch only logs; getMainContext relies on that when it
		 * passes null. If showMessage throws, the catch still logs the text.
		 */
		public static void Error(Exception ex, ErrorLevel errorLevel) {
			String traza="";  
			try{
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				traza = sw.toString(); 
				pw.close(); sw.close();
			}
			catch (Exception e){}
			// getMessage can be null, which appears as "null" in the text.
			String texto = ex.getMessage()+NL+traza+NL;
			try{
				switch (errorLevel){
				case Leve: break; //No hago nada, no muestro mensaje
				case Advertencia: showMessage(ex.getMessage(),traza); addToLog(texto); break; 
				case Grave: if (ex.getClass().equals(SocketException.class))
					    	showMessage("Conexion interrumpida", "La conexion remota con el servidor se ha interrumpido inesperadamente");
						else
							showMessage(ex.getMessage(),traza); addToLog(texto); break;
				case Critico: showMessage(ex.getMessage(),traza); addToLog(texto); 
							  break;
				default: 
					addToLog(texto); //Si no se ha especificado nada
					showMessage(ex.getMessage(),traza);
						break;
				}
			}catch(Exception e){ addToLog(texto); }
		}
		public static void addToLog(String texto){
			try{
				// Each entry holds the date, the time, the free memory in MiB and the text.
				// getMemory needs a context, and a missing BD_PATH makes FileWriter fail.
				String linea = "********** "+nowHumanDate()+" - "+nowExactTimeHuman()+ " || "+getMemory().toString()+" || "+texto+NL;
				// Opened in append mode, so the log grows across runs. Any failure here is dropped
				// silently.
				FileWriter writer = new FileWriter(Sistema.BD_PATH+"Log.txt", true);
				writer.write(linea);
				writer.close();
			}catch(Exception e){}//No puedo controlar un error al escribir en mi log
		} 
	}
	public static class Codificador{
		public static final String MD5 = "MD5";
		public static final String SHA = "SHA";
		/**
		 * Digests the default-charset bytes of texto. The result is the raw digest bytes decoded
		 * as text, not hex; byte 0 and byte 39 are first replaced by 10. Bytes that are invalid in
		 * the default charset decode to replacement characters. An unknown algorithm name gives
		 * "".
		 */
		public static String getEncoded(String texto, String algoritmo){
			String output = ""; 
			try{
				byte[] textBytes = texto.getBytes();
				MessageDigest md = MessageDigest.getInstance(algoritmo);
				md.update(textBytes);
				byte[] codigo = md.digest();
				for (int i=0; i<=codigo.length-1; i++){
					if (codigo[i]==0 || codigo[i]==39) codigo[i]=10; //Sustituye bytes nulos y comillas simples
				}
				output = new String(codigo);
			}
			catch(NoSuchAlgorithmException nsae){ }
			return output;
		}
	}
	public static void showMessage(String titulo, String mensaje){
		// NEW_TASK is needed because the activity may be started from the application context
		// rather than an Activity. The dialog reads TITULO and MENSAJE.
		Intent i = new Intent(getMainContext(), iuDialogAlert.class);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("TITULO", titulo);
		i.putExtra("MENSAJE", mensaje);
		getMainContext().startActivity(i);
	}   
	/**
	 * This and the following parse methods return zero of their type for null or unparseable
	 * input, so 0 and a bad value look the same.
	 */
	public static Double parseDouble(String data){
		Double result=0D;
		try{
			result = Double.parseDouble(data);
		}
		catch (Exception ex){}
		return result;
	}
	public static Float parseFloat(String data){
		Float result=0F;
		try{ result = Float.parseFloat(data);  }
		catch (Exception ex){}
		return result;
	}
	public static Long parseLong(String data){
		Long result=0L;
		try{
			result = Long.parseLong(data);
		}
		catch (Exception ex){}
		return result;
	}
	public static Integer parseInt(String data){
		Integer result=0;
		try{
			result = Integer.parseInt(data);
		}
		catch (Exception ex){}
		return result;
	}
	public static Short parseShort(String data){
		Short result=0;
		try{
			result = Short.parseShort(data);
		}
		catch (Exception ex){}
		return result;
	}
	public static int DateDiff(String fecha1, String fecha2){  
		// Text longer than 8 characters, DD/MM/YYYY, is converted to YYYYMMDD first. Malformed
		// input throws out of the method.
		if (fecha1.length()>8) fecha1= fecha(fecha1).toString();
		int anio = Integer.parseInt(fecha1.substring(0,4));
		int mes = Integer.parseInt(fecha1.substring(4,6));
		int dia = Integer.parseInt(fecha1.substring(6,8));  
		//GregorianCalendar usa meses desde 0
		Date d1 = new GregorianCalendar(anio, mes - 1, dia).getTime(); 
		if (fecha2.length()>8) fecha2= fecha(fecha2).toString();
		anio = Integer.parseInt(fecha2.substring(0,4));
		mes = Integer.parseInt(fecha2.substring(4,6));
		dia = Integer.parseInt(fecha2.substring(6,8));  
		Date d2 = new GregorianCalendar(anio, mes - 1, dia).getTime(); 
		long diff = d2.getTime() - d1.getTime(); 
		// Whole days from fecha1 to fecha2, positive when fecha2 is later. The quotient is rounded,
		// so a daylight-saving change, an hour more or less, still counts whole days.
		return (int) Math.round(diff / (1000.0 * 60 * 60 * 24));
	}  
	public static void ocultarTeclado(IBinder binder){
	}
	/**
	 * Encodes with the platform default charset and decodes as UTF-8. The string comes back
	 * unchanged when the default charset is UTF-8, as it is on Android.
	 */
	public static String toUTF8(String texto){
		String result = "";
		try{
			byte[] utf8 = texto.getBytes();
			result = new String(utf8, "UTF-8");
		}
		catch(UnsupportedEncodingException uee){}
		return result;
	}
	/**
	 * The local file is opened and truncated before connecting. Connect and read timeouts are 5 s
	 * and 20 s. A failed connection leaves inputStream null, so the read throws and the catch
	 * removes the file and returns null. On success the File for archivoLocal is returned.
	 */
	public static File descargarArchivo(String archivoRemoto, String archivoLocal){
		try{ 
			byte[] buffer = new byte[1024];
			FileOutputStream fileOutput = new FileOutputStream(new File(archivoLocal), false);
			InputStream inputStream = null;
			try{ 
				URL url = new URI(archivoRemoto).toURL();
				URLConnection conn = url.openConnection();
				conn.setConnectTimeout(5000); 
				conn.setReadTimeout(20000);
				conn.addRequestProperty("Referer", ""); 
				inputStream = new FlushedInputStream(new BufferedInputStream(conn.getInputStream()));
			}  
			catch (Exception ex){
			} 
			while(true) { 
				int bufferLength = inputStream.read(buffer);
				// A read of 0 bytes is also treated as the end.
				if (bufferLength<=0) break;
				fileOutput.write(buffer, 0, bufferLength); 
			}
			fileOutput.close(); 
		}
		catch (Exception ex){
			//Borra las partes dañadas
			File file = new File(archivoLocal);
			if (file.exists())
				deleteDirectory(file);
			return null;
		}
		return new File(archivoLocal); 
	}
	//Descarga el recurso remoto a memoria; archivoLocal no se escribe
	public static byte[] descargarImagen(String archivoRemoto, String archivoLocal){
		byte[] result = null;
		try{
			ByteArrayOutputStream  baos = new ByteArrayOutputStream();
			File file = new File(BD_PATH);
			if (!file.exists()) file.mkdirs();
			file = new File(archivoLocal);
			URL url = new URL(archivoRemoto);  
		    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();  
		    urlConnection.setRequestMethod("GET");  
		    urlConnection.setDoInput(true);  
		    urlConnection.connect();  
            InputStream inputStream = urlConnection.getInputStream();
            int bufferLength = 0; byte[] buffer = new byte[1024];
		   	// The whole body is buffered in memory. Any failure, including a non-2xx status
		   	// raising in getInputStream, returns null.
		   	while((bufferLength = inputStream.read(buffer)) > 0 ) {
		   		baos.write(buffer, 0, bufferLength);
			}
		    baos.close();
		    result=baos.toByteArray();
		}
		catch(Exception ex){ }
		return result;
	}
	/**
	 * Returns a name-based UUID (MD5) of the UTF-8 ANDROID_ID, so it is stable for a given id. One
	 * specific ANDROID_ID value switches to the telephony device id, and when that is null, to the
	 * fixed seed. Reads the context field directly.
	 */
	public static String getDeviceID(){ 
		String androidID = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);  
		try {
			String md5_s = androidID;
			if (!"9774d56d682e549c".equals(androidID)) {
				md5_s = UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString();
			} else {
				// Get telephony Id
				androidID = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				// Lets md5 the IMEI
				md5_s = (androidID != null) ? UUID.nameUUIDFromBytes(androidID.getBytes("utf8")).toString()
						: UUID.nameUUIDFromBytes(E_Dosee_A.getBytes("utf8")).toString();
			}
			return md5_s;
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
	public static void navigate(String url){
		String s = (!url.startsWith("http://") && !url.startsWith("https://"))?"http://"+url:url;
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setData(Uri.parse(s));
		getMainContext().startActivity(i);
	}
	public static void sendMail(String direcction, String title, String message){
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		String[] recipients = {direcction, ""}; 
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		emailIntent.setType("text/plain"); 
		// The chooser is started from the application context, so it needs NEW_TASK too.
		getMainContext().startActivity(Intent.createChooser(emailIntent, "Send mail...").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); 
	}
	/**
	 * Starts from the given Activity, so no NEW_TASK flag is needed. The message/rfc822 type
	 * limits the chooser to mail apps.
	 */
	public static void OpenMail(String direccion, Activity act){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("message/rfc822");
		i.putExtra(Intent.EXTRA_EMAIL  , new String [] { direccion });
		i.putExtra(Intent.EXTRA_SUBJECT, "");
		i.putExtra(Intent.EXTRA_TEXT   , "");
		act.startActivity(Intent.createChooser(i, "Select email application.")); 	
	}
	/**
	 * ACTION_CALL dials without user confirmation and needs the CALL_PHONE permission. Afterwards
	 * a call-state listener is registered that only logs states under the tag "mio"; each call
	 * registers another one.
	 */
	public static void llamar(String telefono){
		String url = "tel:"+telefono;
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getMainContext().startActivity(intent);   
		class EndCallListener extends PhoneStateListener {
	           @Override
	           public void onCallStateChanged(int state, String incomingNumber) {
	              if(TelephonyManager.CALL_STATE_RINGING == state) {
	                 Log.i("mio", "RINGING, number: " + incomingNumber);
	              }
	              if(TelephonyManager.CALL_STATE_OFFHOOK == state) {
	                 Log.i("mio", "OFFHOOK");
	              }
	              if(state == TelephonyManager.CALL_STATE_IDLE) {
		              Log.i("mio", "IDLE");
	              }
	           }
	        }
		EndCallListener callListener = new EndCallListener();
		TelephonyManager mTM = (TelephonyManager)getMainContext().getSystemService(Context.TELEPHONY_SERVICE);
		mTM.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
	}
	public static void enviarSMS(String telefono, String mensaje){
		SmsManager sm = SmsManager.getDefault();
		// Sends one text with no sent or delivery intents, so the result is not reported back.
		sm.sendTextMessage(telefono, null, mensaje, null, null);
	}
	/**
	 * Returns null when the file is missing; the caller must close the stream.
	 */
	public static InputStream getInputStream(String file){
		 InputStream is=null;
		 try {  
			 is= new FileInputStream(file);
		 } catch (FileNotFoundException e) {
	     }
		 return is;
	}
	/**
	 * The body is read byte by byte into memory and written only after the download completes, so
	 * a failure leaves no partial file. path must end with a separator because the name is
	 * appended directly. The connect timeout is 30 s; no read timeout is set. An IOException gives
	 * false.
	 */
	public static boolean DownloadFromUrl(String imageURL, String path, String fileName) {
		boolean result=false;
        try { 
			 URL url = new URL(imageURL);
			 File file = new File(path);
			 if (!file.exists()) file.mkdirs();
			 file = new File(path+fileName);
             URLConnection ucon = url.openConnection();
             // Redirects are followed, so the file holds the resource and not the redirect's body.
             // setFollowRedirects is static and keeps that default for every HttpURLConnection.
             HttpURLConnection.setFollowRedirects(true);
             ucon.setConnectTimeout(30000);
             InputStream is = ucon.getInputStream();
             BufferedInputStream bis = new BufferedInputStream(is);
             ByteArrayBuffer baf = new ByteArrayBuffer(512);
             int current = 0;
             while ((current = bis.read()) != -1) {
                     baf.append((byte) current);
             }
             bis.close(); is.close();
             FileOutputStream fos = new FileOutputStream(file);
             fos.write(baf.toByteArray());
             fos.close(); result=true;
     } catch (IOException e) { }
		 return result;
	}
	//Repite la petición mientras el servidor responda 504
	public static boolean checkIfURLExists(String targetUrl) {
		HttpURLConnection httpUrlConn = null;
		boolean result = false;
		try {
			do {
			httpUrlConn = (HttpURLConnection) new URL(targetUrl).openConnection();
			httpUrlConn.setRequestMethod("HEAD");
			httpUrlConn.setConnectTimeout(10000);
			httpUrlConn.setReadTimeout(10000);
			int response=httpUrlConn.getResponseCode();
			httpUrlConn.disconnect();
			// In a do-while(true), continue jumps to the always-true condition, so a 504 is
			// retried at once with no delay or limit.
			if (response==504) continue;
			// Only status 200 counts as existing; any other code, a redirect included, gives
			// false.
			result = response  == HttpURLConnection.HTTP_OK;
			break;
			}
			while (true);
		} 
		// A host that does not answer in time counts as not existing; it is not asked again.
		catch (SocketTimeoutException e) { result = false; }
		catch (Exception e) { System.out.println("Error: " + e.getMessage()); }
		finally { if (httpUrlConn != null) httpUrlConn.disconnect(); }
		return result;
	}
    /**
     * Works for both URLs and local paths: a plain path fails as a URL with an IOException
     * (MalformedURLException), and is then decoded as a file. decodeStream and decodeFile return
     * null for data that is not an image.
     */
    public static Bitmap getBitmapFromURL(String src) {   	
        try { 
        	URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        	return myBitmap;
        } catch (IOException e) {
        	try{
        		return BitmapFactory.decodeFile(src);
        	}
        	catch(Exception ex){
        		return null;
        	}
        }
    }
	/**
	 * Same as the one-argument version, but sends secureWeb as the Referer header.
	 */
	public static Bitmap getBitmapFromURL(String src, String secureWeb) {
		try { 
			URL url = new URL(src);
		    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		    connection.setDoInput(true);
		    connection.addRequestProperty("Referer", secureWeb); 
		    connection.connect();
		    InputStream input = connection.getInputStream();
		    Bitmap myBitmap = BitmapFactory.decodeStream(input);
		    input.close();
		    connection.disconnect();
	    	return myBitmap;
	    } catch (IOException e) {
	    	try{
	    		return BitmapFactory.decodeFile(src);
	    	}
	    	catch(Exception ex){
	    		return null;
	    	}
	    }
	}
	/**
	 * Deletes a file, or a directory tree depth first. When listFiles gives null, true is returned
	 * without deleting anything. Otherwise the result is whether path itself was deleted, so a
	 * missing path gives false.
	 */
	public static boolean deleteDirectory(File path) {
	    if(path.exists()) {
	      if (path.isFile())
	    	  return path.delete();
	      File[] files = path.listFiles();
	      if (files == null) return true;
	      for(int i=0; i<files.length; i++) {
	         if(files[i].isDirectory()) {
	           deleteDirectory(files[i]);
	         }
	         else {
	           files[i].delete();
	         }
	      }
	    } 
	    return( path.delete());
	}
	static void refrescarPublicidad(final WebView web){
		// The Handler binds to the calling thread's Looper, so this must run on a looper thread
		// such as the UI thread.
		Handler handler=new Handler();
		handler.postDelayed(new Runnable() {   
			public void run() {
				try{
					// Reloads every 10 s by rescheduling itself after each run. If reload throws,
					// the next run is never posted and the cycle stops.
					web.reload();
					refrescarPublicidad(web);
				}catch (Exception e){}
			}   
		}, 10000); 
	}
	/**
	 * Fetches with a 15 s socket read timeout; no connect timeout is set. The status code is not
	 * checked, so an error page is returned as content. Lines are read in the default charset and
	 * joined with no separator. Any failure gives "".
	 */
	public static String getWebString(String url){
	    String result = "";
		    InputStream in = null;
		    try{
		        HttpParams httpParameters = new BasicHttpParams();
	        	HttpConnectionParams.setSoTimeout(httpParameters, 15000); // timeout for read operations
		    	HttpClient client = new DefaultHttpClient(httpParameters);
		        HttpGet request = new HttpGet(url);
		        HttpResponse response = client.execute(request);
		        in = response.getEntity().getContent();
		        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            sb.append(line.replace("\n", "").replace("\r", ""));
		        }
		        result = sb.toString();
		    }catch(Exception e){
		        result = "";
		    }finally{
		        try{if(in != null){ in.close();}} catch(Exception e){}
		    }
		    return result;
	}
    private static void copyFromAssets(String file){
    	AssetManager assetManager = CContext.getInstance().getAssets();
        String[] files = null;
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
        }
        for(String filename : files) {
        	if (filename.equals(file)){
	            InputStream in = null;
	            OutputStream out = null;
	            try {
	              in = assetManager.open(filename);
	              out = new FileOutputStream(BD_PATH+file);
	              copyFile(in, out);
	              in.close();
	              out.flush();
	              out.close();
	            } catch(IOException e) {
	                Log.e("tag", "Failed to copy asset file: " + filename, e);
	            } 
        	}
        }              
	}
    /**
     * Copies until end of stream and closes neither stream.
     */
    private static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
          out.write(buffer, 0, read);
        }
    }
    /**
     * Creates the directory as needed and writes only when the file is missing or replaceIfExist
     * is set. For PNG the quality value 85 is ignored, since PNG is lossless. Errors are
     * swallowed.
     */
    public static void SaveBitmapToFile(String directory, String filename, Bitmap bitmap, boolean replaceIfExist) {
        try {
            File dir = new File(directory);
            if (!dir.exists()) dir.mkdirs();
            File file = new File(dir, filename);
            if (!file.exists() || replaceIfExist){
	            FileOutputStream fOut = new FileOutputStream(file);
	            bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
	            fOut.flush();
	            fOut.close();
            }
        } catch (Exception e) {}
    } 
    /**
     * Returns the total size in MiB formatted with "0.00##" in the default locale: 1572864 bytes
     * is 1.5 and gives "1.50". A missing directory gives "0".
     */
    public static String dirSize(File dir) {
    	if (dir.exists()) {
	        Double result = 0.;
	        File[] fileList = dir.listFiles();
	        for(int i = 0; i < fileList.length; i++) {
	            if(fileList[i].isDirectory()) {
	                // The recursive size comes back as megabytes in the default locale's format, so
	                // a decimal comma is read as a point and the size turned back into bytes. An
	                // unreadable directory gives null from listFiles and throws.
	                result +=parseDouble(dirSize(fileList[i]).replace(',', '.'))*1024*1024;
	            }
	            else {
	                result +=fileList[i].length();
	            }
	        }
	        //Realizo mega
	        result = ((result/1024)/1024);
	        DecimalFormat df = new DecimalFormat("0.00##");
	        return df.format(result);
        }
        return "0";
    }
}
