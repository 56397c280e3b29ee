/*
 * Exercises Sistema's static helpers under Robolectric: number parsing and padding, date
 * conversion, file copy and size, HTTP downloads from a server started inside the test, outgoing
 * intents, the device id, bitmap processing and the digest helper. Tests that change the default
 * time zone, locale or a static field put it back in a finally block, so later tests see the
 * original state even when an assertion fails.
 */
package com.example.sqliteqa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.SmsManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class SistemaTest extends PruebaBase {

	/** Job 20: number parsing, rounding and padding. */
	@Test
	public void numerosYRelleno() {
		assertEquals(Integer.valueOf(12), Sistema.parseInt("12"));
		assertEquals(Integer.valueOf(0), Sistema.parseInt("x"));
		assertEquals(Double.valueOf(1.5), Sistema.parseDouble("1.5"));
		assertEquals(Long.valueOf(0), Sistema.parseLong(null));
		// Rounding 1.236 to two places gives 1.24, so the digits are rounded, not cut off (cutting
		// would give 1.23).
		assertEquals(Double.valueOf(1.24), Sistema.redondea("1.236", 2));
		// With "I" the fill goes on the left: "42" filled with "0" to width 5 becomes "00042".
		assertEquals("00042", Sistema.Rellena("42", "0", "I", 5));
		// Text longer than the width is not kept whole: "abcdef" at width 3 keeps its last three
		// characters, "def".
		assertEquals("def", Sistema.Rellena("abcdef", "0", "I", 3));
		// With "D" the fill goes on the right, and an empty fill string still pads with spaces:
		// "ab" becomes "ab  ".
		assertEquals("ab  ", Sistema.Rellena("ab", "", "D", 4));
	}

	/** Job 20: dates as yyyyMMdd numbers and dd/MM/yyyy text; a day count across a clock change. */
	@Test
	public void fechas() {
		assertEquals(Integer.valueOf(20261225), Sistema.fecha("25/12/2026"));
		assertEquals("25/12/2026", Sistema.toFechaHumano(20261225));
		// Both date forms can be mixed in one call; January has 31 days.
		assertEquals(31, Sistema.DateDiff("01/01/2026", "20260201"));
		assertEquals(8, Sistema.nowDate().length());
		TimeZone zona = TimeZone.getDefault();
		// This span crosses Madrid's spring clock change, so only 47 hours pass; getting 2 rather
		// than 1 shows the count is not elapsed time cut down to whole days.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
		try {
			assertEquals(2, Sistema.DateDiff("20260328", "20260330"));
		} finally {
			TimeZone.setDefault(zona);
		}
	}

	/** Job 20: copying, measuring and deleting files. */
	@Test
	public void archivos() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "dir");
		new File(dir, "sub").mkdirs();
		File a = new File(dir, "a.bin");
		FileOutputStream out = new FileOutputStream(a);
		// 524288 bytes is half of 1048576, so the original and its copy in sub/ add up to exactly
		// one megabyte of 1024 x 1024 bytes.
		out.write(new byte[524288]);
		out.close();
		Sistema.copyFile(a, new File(dir, "sub/b.bin"));
		assertEquals(524288, new File(dir, "sub/b.bin").length());
		// "1.00" shows dirSize counts the subfolder too and reports megabytes to two decimals.
		assertEquals("1.00", Sistema.dirSize(dir));
		Locale idioma = Locale.getDefault();
		// dirSize formats with the default locale, so under German rules the decimal separator
		// becomes a comma.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1,00", Sistema.dirSize(dir));
		} finally {
			Locale.setDefault(idioma);
		}
		// The folder still holds a file and a subfolder, so the delete must remove its contents
		// first.
		assertTrue(Sistema.deleteDirectory(dir));
		assertFalse(dir.exists());
	}

	/** Job 20: downloads from a server the test runs on 127.0.0.1. */
	@Test
	public void descargas() throws Exception {
		// Port 0 lets the system choose a free port, which is read back when the URL is built.
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		servidor.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				String ruta = ex.getRequestURI().getPath();
				// "/mudado" answers only a 302 pointing to "/texto", to check that redirects are
				// followed.
				if (ruta.equals("/mudado")) {
					ex.getResponseHeaders().add("Location", "/texto");
					ex.sendResponseHeaders(302, -1);
					ex.close();
					return;
				}
				byte[] cuerpo = ruta.equals("/imagen") ? Files.readAllBytes(new File("src/main/res/drawable/asc.png").toPath()) : "linea1\nlinea2".getBytes();
				boolean existe = !ruta.equals("/no");
				// A HEAD request gets the status with no body (length -1); any path other than
				// "/no" answers 200.
				ex.sendResponseHeaders(existe ? 200 : 404, ex.getRequestMethod().equals("HEAD") ? -1 : cuerpo.length);
				ex.getResponseBody().write(ex.getRequestMethod().equals("HEAD") ? new byte[0] : cuerpo);
				ex.close();
			}
		});
		servidor.start();
		String url = "http://127.0.0.1:" + servidor.getAddress().getPort();
		try {
			File dir = RuntimeEnvironment.getApplication().getCacheDir();
			File f = Sistema.descargarArchivo(url + "/texto", dir + "/d.txt");
			assertEquals("linea1\nlinea2", new String(Files.readAllBytes(f.toPath())));
			// A 404 gives null, and the next assertion shows no empty file is left behind.
			assertNull(Sistema.descargarArchivo(url + "/no", dir + "/n.txt"));
			assertFalse(new File(dir, "n.txt").exists());
			// "x/" does not exist yet, so DownloadFromUrl must create the folder; 13 is the length
			// of "linea1\nlinea2".
			assertTrue(Sistema.DownloadFromUrl(url + "/texto", dir + "/x/", "e.txt"));
			assertEquals(13, new File(dir, "x/e.txt").length());
			assertTrue(Sistema.DownloadFromUrl(url + "/mudado", dir + "/x/", "m.txt"));
			assertEquals(13, new File(dir, "x/m.txt").length());
			assertTrue(Sistema.checkIfURLExists(url + "/texto"));
			assertFalse(Sistema.checkIfURLExists(url + "/no"));
			// The lines come back joined with no separator between them.
			assertEquals("linea1linea2", Sistema.getWebString(url + "/texto"));
			Bitmap b = Sistema.getBitmapFromURL(url + "/imagen");
			assertEquals(16, b.getWidth());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			servidor.stop(0);
		}
	}

	/** Job 20: a host that accepts but never answers counts as not existing. */
	@Test
	public void urlQueNoResponde() throws Exception {
		// The socket never calls accept, so a connection is queued but no reply ever comes.
		ServerSocket mudo = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		// Starts as true so that only a false written by the thread can pass the last assertion.
		final boolean[] existe = { true };
		final String url = "http://127.0.0.1:" + mudo.getLocalPort() + "/";
		// The call runs on a daemon thread so that a hang cannot block the test or keep the JVM
		// alive.
		Thread hilo = new Thread(() -> existe[0] = Sistema.checkIfURLExists(url));
		hilo.setDaemon(true);
		hilo.start();
		hilo.join(25000);
		mudo.close();
		// The thread must already have ended on its own, which proves checkIfURLExists gives up
		// within the 25 seconds.
		assertFalse(hilo.isAlive());
		assertFalse(existe[0]);
	}

	/** Job 20: with no context registered, asking for it gives null, with a log to write to. */
	@Test
	public void sinContexto() throws Exception {
		// The folder must exist for the log written when no context is found.
		new File(Sistema.BD_PATH).mkdirs();
		// The private static field is reached by reflection, cleared, and restored afterwards.
		Field campo = Sistema.class.getDeclaredField("context");
		campo.setAccessible(true);
		Object previo = campo.get(null);
		campo.set(null, null);
		try {
			assertNull(Sistema.getMainContext());
		} finally {
			campo.set(null, previo);
		}
	}

	private static Intent siguiente() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Job 20: the intents and the message that leave for the browser, mail, phone and SMS. */
	@Test
	public void intenciones() {
		Sistema.navigate("example.com");
		Intent i = siguiente();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://example.com", i.getDataString());
		Sistema.navigate("https://example.com");
		assertEquals("https://example.com", siguiente().getDataString());
		Sistema.sendMail("a@b.c", "asunto", "texto");
		// The mail intent travels inside the EXTRA_INTENT extra of the intent that is actually
		// started.
		Intent correo = siguiente().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("asunto", correo.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("a@b.c", correo.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Sistema.llamar("123");
		assertEquals("tel:123", siguiente().getDataString());
		Sistema.enviarSMS("123", "hola");
		// The message is read back from Robolectric's shadow of the default SmsManager.
		assertEquals("hola", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	/** Job 20: device id, image processing and the digest helper. */
	@Test
	public void idImagenYCodificador() throws Exception {
		// A fixed ANDROID_ID makes the expected id computable: a name-based UUID of its UTF-8
		// bytes.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		assertEquals(UUID.nameUUIDFromBytes("abc".getBytes("utf8")).toString(), Sistema.getDeviceID());
		Bitmap b = Sistema.bitmapProcessor.process(Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888));
		assertEquals(300, b.getWidth());
		// A 300 x 300 input comes back 50 pixels taller and just as wide.
		assertEquals(350, b.getHeight());
		String md5 = Sistema.Codificador.getEncoded("abc", Sistema.Codificador.MD5);
		assertEquals(md5, Sistema.Codificador.getEncoded("abc", Sistema.Codificador.MD5));
		assertNotEquals(md5, Sistema.Codificador.getEncoded("abd", Sistema.Codificador.MD5));
		// Only the shape of the digest is checked: it repeats for equal input, differs for
		// different input, is not empty and holds no quote or NUL.
		assertFalse(md5.contains("'") || md5.contains("\0") || md5.isEmpty());
		// An unknown algorithm name gives an empty string instead of an exception.
		assertEquals("", Sistema.Codificador.getEncoded("abc", "NADA"));
	}
}
