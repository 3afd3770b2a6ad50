package com.obririo.games.oldphoto.puzzle;

import static org.junit.Assert.*;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TopServer;

@RunWith(RobolectricTestRunner.class)
public class TopTest {
	/** Start menu → Best players, idled until the synchronisation closes its dialog. */
	Top openTop(Activity menu) throws Exception {
		menu.findViewById(R.id.top_button).performClick();
		Top top = Play.next(menu, Top.class).get();
		// Uses the same five-second poll as Play.board: sleeping lets the synchronisation run, and
		// idle delivers its results to the main looper.
		for (int i = 0; i < 500 && top.dialog.isShowing(); i++) {
			Thread.sleep(10);
			Play.idle();
		}
		assertFalse(top.dialog.isShowing());
		return top;
	}

	@Test
	public void withoutServerTheLocalListIsShown() throws Exception {
		Activity menu = Play.launch().get();
		Globals.db.addData("Low", 300);
		Globals.db.addData("High", 900);
		Top top = openTop(menu);
		assertEquals("High", top.names[0].getText().toString());
		assertEquals("900", top.scores[0].getText().toString());
		assertEquals("Low", top.names[1].getText().toString());
		assertEquals("---", top.names[2].getText().toString());
		assertEquals("---", top.scores[49].getText().toString());
		// the header stands over the rank, name and score columns
		assertEquals(top.names[0].getLeft(), top.findViewById(R.id.top_name_column).getLeft());
		// A synch value of 0 marks the record as not sent, since no server answered.
		assertEquals(0, Globals.db.getTop()[0].getSynch());
	}

	@Test
	public void localRecordIsSentAndTheServersListShown() throws Exception {
		HttpServer server = TopServer.start(8765);
		try {
			// Seeds the server with a better score before the app runs. The first row, Zed Z at
			// 5000, can only come from the server, and the local Ann at 300 follows it.
			new URL("http://localhost:8765/top?action=add&name=Zed%20Z&scores=5000&time=1").openStream().close();
			Activity menu = Play.launch().get();
			Globals.db.addData("Ann", 300);
			Top top = openTop(menu);
			assertEquals("Zed Z", top.names[0].getText().toString());
			assertEquals("5000", top.scores[0].getText().toString());
			assertEquals("Ann", top.names[1].getText().toString());
			assertEquals("---", top.names[2].getText().toString());
			for (WrapperDB.TopData record : Globals.db.getTop()) assertEquals(1, record.getSynch());
		} finally {
			// Stops at once, so the port is free for the next test.
			server.stop(0);
		}
	}
}
