/*
 * Checks the renderer's frame pacing and exit using a set-up activity, and checks its HTTP
 * requests against a local server. A separate renderer overrides the completion and error
 * callbacks to queue each outcome as text, so tests can wait on the queue for every answer.
 */
package com.dratetec.deadrunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoRendererTest
{
	private ActivityController<DemoActivity> controller;
	private DemoRenderer renderer;

	@Before public void start()
	{
		// Static, so it is reset to keep a surface from an earlier test from carrying over.
		DemoRenderer.m_surfaceCreated = false;
		controller = Robolectric.buildActivity(DemoActivity.class).setup();
		renderer = controller.get().mGLView.mRenderer;
	}

	@Test public void framesRunAtAboutThirtyPerSecondOnlyWhileTheSurfaceIsUp()
	{
		renderer.onDrawFrame(null);
		assertEquals("no surface yet", 0, renderer.m_frameCount);
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 480);
		assertEquals(800, renderer.m_screenx);
		assertEquals(480, renderer.m_screeny);
		final long start = System.currentTimeMillis();
		for (int i = 0; i < 4; i++)
		{
			renderer.onDrawFrame(null);
		}
		// Frames are paced about 33 ms apart, near 30 per second. Four frames leave three full
		// gaps, so at least 3 * 33 = 99 ms must pass.
		assertTrue(System.currentTimeMillis() - start >= 3 * 33);
		assertEquals(4, renderer.m_frameCount);
		assertFalse(controller.get().isFinishing());

		controller.pause();
		renderer.onDrawFrame(null);
		assertEquals("interrupted", 4, renderer.m_frameCount);
	}

	@Test public void exitSavesAndStopsTheFrames()
	{
		renderer.onSurfaceCreated(null, null);
		renderer.saveState();
		renderer.exit();
		renderer.saveState();
		renderer.onDrawFrame(null);
		assertTrue(renderer.m_exited);
		assertEquals(0, renderer.m_frameCount);
	}

	// HTTP: each request's outcome as "id body" or "id failed", from the renderer's callbacks
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();
	/**
	 * Holds every /slow request open until counted down, or for at most 10 seconds, so the slot
	 * test can fill all slots at once.
	 */
	private final CountDownLatch release = new CountDownLatch(1);
	private HttpServer server;
	private DemoRenderer http;

	@Before public void startServer() throws IOException
	{
		// Port 0 takes any free port, and url reads back the port chosen.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/long", exchange -> answer(exchange, 200, "x".repeat(300).getBytes()));
		server.createContext("/echo", exchange -> answer(exchange, 200, exchange.getRequestBody().readAllBytes()));
		server.createContext("/missing", exchange -> answer(exchange, 404, "gone".getBytes()));
		server.createContext("/slow", exchange -> {
			try
			{
				release.await(10, TimeUnit.SECONDS);
			}
			catch (InterruptedException e)
			{
			}
			answer(exchange, 200, "done".getBytes());
		});
		// A thread pool lets the held /slow handlers wait side by side. On the server's default
		// single thread, one held request would block all the rest.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		http = new DemoRenderer()
		{
			@Override public void didComplete(int classid, int id, byte[] data, int length)
			{
				super.didComplete(classid, id, data, length);
				results.add(id + " " + new String(data, 0, length));
			}

			@Override public void didError(int classid, int id)
			{
				super.didError(classid, id);
				results.add(id + " failed");
			}
		};
	}

	@After public void stopServer()
	{
		release.countDown();
		server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException
	{
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private String url(String path)
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private String result() throws InterruptedException
	{
		// Waits up to 10 seconds and gives null on timeout, so a request that never answers fails
		// its test instead of hanging it.
		return results.poll(10, TimeUnit.SECONDS);
	}

	@Test public void getBringsBackABodyLongerThanAChunk() throws Exception
	{
		assertTrue(http.javaHTTPConnection(0, 1, url("/long"), null));
		// 300 bytes, so the body has to be read in more than one chunk.
		assertEquals("1 " + "x".repeat(300), result());
	}

	@Test public void postSendsItsDataAsTheLogPart() throws Exception
	{
		http.javaHTTPConnection(0, 2, url("/echo"), "crash at level 3".getBytes());
		String echoed = result();
		assertTrue(echoed.startsWith("2 \r\n--"));
		assertTrue(echoed.contains("Content-Disposition: form-data; name=\"log\"; filename=\"log\"\r\n"));
		// The echo returns the multipart body as sent. The "2 " prefix is two characters and a
		// CRLF follows, so the boundary line starts at index 4 and runs to the next CRLF. The body
		// must end with that same line plus "--".
		String opening = echoed.substring(4, echoed.indexOf("\r\n", 4));
		assertTrue("closed by the same boundary", echoed.endsWith("\r\n\r\ncrash at level 3\r\n" + opening + "--\r\n"));
	}

	@Test public void aStatusOtherThan200Fails() throws Exception
	{
		http.javaHTTPConnection(0, 3, url("/missing"), null);
		assertEquals("3 failed", result());
	}

	@Test public void aNinthOpenRequestFailsAtOnce() throws Exception
	{
		for (int id = 10; id < 18; id++)
		{
			assertTrue(http.javaHTTPConnection(0, id, url("/slow"), null));
		}
		// With ids 10 to 17 holding all eight slots, the ninth request is refused: it returns
		// false and reports its error at once, so a poll that does not wait already finds it.
		assertFalse(http.javaHTTPConnection(0, 18, url("/slow"), null));
		assertEquals("18 failed", results.poll());
		release.countDown();
		for (int i = 0; i < 8; i++)
		{
			assertTrue(result().endsWith(" done"));
		}
		// Each finished request frees its slot, so a new request is accepted again.
		assertTrue("slots are free again", http.javaHTTPConnection(0, 19, url("/long"), null));
		assertTrue(result().startsWith("19 x"));
		assertNull(results.poll());
	}
}
