/*
 * Robolectric tests for the crash uploader. A Java crash log is written and then posted gzipped. A
 * native dump is zipped with the debug log and uploaded under a progress dialog, after which the
 * dump is deleted and the process killed. Dumps left from earlier runs go out at start, and a left
 * dump with no external storage does not stop the game.
 */
package org.syvitia.hero;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;

import com.syvitia.android.kingdomscharge_beta.Hero;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

public class CrashTest extends HeroTest
{
	/** The form fields of a request the server got. */
	private static Map<String, String> form(String request) throws Exception
	{
		Map<String, String> fields = new HashMap<>();
		// A request reads as method, path and body separated by spaces; searching for a space from
		// index 5 passes "POST " and finds the one after the path, so "POST /log memo=java&g_id=7"
		// gives memo=java and g_id=7. Splitting on the first = only keeps any later = in the
		// value.
		for (String pair : request.substring(request.indexOf(' ', 5) + 1).split("&"))
		{
			String[] field = pair.split("=", 2);
			fields.put(field[0], URLDecoder.decode(field[1], "UTF-8"));
		}
		return fields;
	}

	private static File write(String path, String text) throws Exception
	{
		File file = new File(path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
		return file;
	}

	@Test
	public void crashLogUploaded() throws Exception
	{
		Hero hero = start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A null throwable still writes a log holding the package and version line, with the "ndk
		// crash" line at the end.
		UncaughtExceptionHandler.sendErroreLog(null, hero);
		String debug = HeroStaticHelp.getGetDocumentPath() + "/debug/";
		String log = new String(Files.readAllBytes(new File(debug + "live_crash.log").toPath()), "UTF-8");
		assertTrue(log.contains("Package:" + hero.getPackageName() + "  Version:1.2 (12)\n"));
		assertTrue(log.endsWith("\nndk crash\n"));
		Map<String, String> fields = form(request());
		assertEquals("java", fields.get("memo"));
		assertEquals("YOUR_GAME_ID", fields.get("g_id"));
		// b_info is Base64 with line breaks, hence the MIME decoder, and holds exactly the bytes
		// of live_crash.gz.
		assertArrayEquals(Files.readAllBytes(new File(debug + "live_crash.gz").toPath()),
				Base64.getMimeDecoder().decode(fields.get("b_info")));
	}

	@Test
	public void nativeDumpUploaded() throws Exception
	{
		Hero hero = start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String documents = HeroStaticHelp.getGetDocumentPath();
		write(documents + "/debug/debug.log", "log");
		File dump = write(hero.getFilesDir() + "/1.dmp", "dump");
		// With 1, the dump is uploaded under a progress dialog as a zip holding the dump first and
		// debug.log second; afterwards the dump is deleted, the dialog closed and the process
		// killed.
		new UncaughtExceptionHandler().sendLogAndCash(dump.getPath(), 1, hero);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		byte[] zip = Base64.getMimeDecoder().decode(form(request()).get("b_info"));
		assertArrayEquals(Files.readAllBytes(new File(documents + "/debug/live_crash.zip").toPath()), zip);
		ZipInputStream entries = new ZipInputStream(new ByteArrayInputStream(zip));
		assertEquals("1.dmp", entries.getNextEntry().getName());
		assertEquals("debug.log", entries.getNextEntry().getName());
		await(() -> !dump.exists() && !dialog.isShowing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));

		File kept = write(hero.getFilesDir() + "/2.dmp", "dump");
		// With 0, nothing is uploaded within a second.
		new UncaughtExceptionHandler().sendLogAndCash(kept.getPath(), 0, hero);
		assertNull(REQUESTS.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void leftDumpsEachSentOnceAtStart() throws Exception
	{
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Left dumps sit under Debug in the external files folder; each goes in its own request in
		// no fixed order, hence the set, and both are deleted afterwards.
		String debug = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/Debug/";
		File a = write(debug + "a.dmp", "first dump");
		File b = write(debug + "b.dmp", "second");
		start();
		Set<String> sent = new HashSet<>();
		for (int i = 0; i < 2; i++)
		{
			ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(form(request()).get("b_info"))));
			sent.add(zip.getNextEntry().getName() + ":" + new String(zip.readAllBytes(), "UTF-8"));
		}
		assertEquals(Set.of("a.dmp:first dump", "b.dmp:second"), sent);
		await(() -> !a.exists() && !b.exists());
	}

	@Test
	public void leftDumpWithoutStorageKeepsTheGameRunning() throws Exception
	{
		write(RuntimeEnvironment.getApplication().getFilesDir() + "/Debug/c.dmp", "dump");
		start();
		CountDownLatch queuedTasksDone = new CountDownLatch(1);
		// The serial executor runs tasks in the order given, so once this marker runs, any task
		// queued before it during start has finished, and the process must still be alive.
		AsyncTask.SERIAL_EXECUTOR.execute(queuedTasksDone::countDown);
		assertTrue(queuedTasksDone.await(10, TimeUnit.SECONDS));
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}
}
