package com.mivelix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import backend.MessageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest {

	@Test
	public void scoresArePostedWithAHashOnlyTheSecretsOwnerMakes() throws Exception {
		MessageServer server = Posts.startBackEnd(Posts.SECRET);
		Tools.startSession(Posts.app(), Posts.KEY, Posts.SECRET);
		Posts.awaitPosts();
		// Drops the records from startSession, so that indexes 0 and 1 hold the two scores.
		server.records.clear();
		String uid = Posts.installPrefs().getString(Install.INSTALL_UID_KEY, "");

		Score.send(7, "Ann, the =best|", 1200, 2);
		// The five-argument form adds a second value, 35, which is posted as v2; the four-argument
		// form above posts v2=0.
		Score.send(7, "Bob", 1200, 35, 2);
		Posts.awaitPosts();
		assertEquals(2, server.records.size());
		assertTrue(server.records.get(0), server.records.get(0).matches(
				"t=r,n=Ann%2C the %3Dbest%7C,iu=" + uid + ",g=7,m=2,v=1200,v2=0,h=[0-9a-f]{64}"));
		assertTrue(server.records.get(1), server.records.get(1).startsWith("t=r,n=Bob,iu=" + uid + ",g=7,m=2,v=1200,v2=35,h="));

		// Under another secret the hash doesn't match and the back end refuses the score.
		Tools.startSession(Posts.KEY, "other");
		Score.send(7, "Eve", 99999, 2);
		Posts.awaitPosts();
		server.stop();
		assertEquals(2, server.records.size());
		assertTrue(ShadowLog.getLogsForTag(Tools.TAG).stream().anyMatch(log -> log.msg.equals("score post returned:200 0")));

		// Under a Turkish locale a key with an upper case I still names the back end's host.
		Locale.setDefault(new Locale("tr", "TR"));
		MessageServer upperCaseKey = new MessageServer(80, "TESTKEYI", Posts.SECRET);
		upperCaseKey.start();
		Tools.startSession("TESTKEYI", Posts.SECRET);
		Score.send(7, "Can", 10, 2);
		Posts.awaitPosts();
		upperCaseKey.stop();
		assertTrue(upperCaseKey.records.stream().anyMatch(record -> record.startsWith("t=r,n=Can,")));
	}
}
