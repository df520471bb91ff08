/*
 * JUnit tests that drive a live markovlove sketch and check its word choices, hover tint, movers
 * and pile arithmetic. A post hook registered before launch runs at most one queued job after each
 * frame. onSketch wraps a Callable in a FutureTask, queues it and blocks for the result, so test
 * code reads and changes sketch fields on the drawing thread. frames waits by polling frameCount,
 * and mouse posts an event and then waits for the sketch to handle it.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.event.MouseEvent;

// Runs the real sketch on its own thread; jobs run there after a frame is drawn.
public class markovloveTest {

	/**
	 * One sketch is shared by every test, so state carries over; most tests reset the pair with
	 * setPair first.
	 */
	static markovlove sketch = new markovlove();
	static LinkedBlockingQueue jobs = new LinkedBlockingQueue();
	static String startLine;
	static markovlove.pile startPile;

	public static class hook {
		/**
		 * Processing calls this after each draw() because of registerMethod; one poll per call
		 * means several queued jobs take several frames.
		 */
		public void post(){
			Runnable job = (Runnable) jobs.poll();
			if (job != null) job.run();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Registered before runSketch so that the first frame can already run a job.
		sketch.registerMethod("post", new hook());
		PApplet.runSketch(new String[] { "markovlove" }, sketch);
		// Records the starting line and pile before any test changes them.
		onSketch(new Callable() { public Object call(){
			startLine = sketch.currentLine;
			startPile = sketch.currentPile;
			return null;
		}});
	}

	static Object onSketch(Callable c) throws Exception {
		FutureTask task = new FutureTask(c);
		jobs.add(task);
		// get rethrows a failed assertion inside the job as an ExecutionException, so it still
		// fails the test; if no job runs within 20 seconds it throws a TimeoutException.
		return task.get(20, TimeUnit.SECONDS);
	}

	static void frames(int n) throws Exception {
		int end = sketch.frameCount + n;
		for (int t = 0; sketch.frameCount < end; t++) {
			// 2000 polls of 5 ms allow about ten seconds for the frames to arrive.
			assertTrue("the sketch stopped drawing", t < 2000);
			Thread.sleep(5);
		}
	}

	static void mouse(int action, int x, int y) throws Exception {
		// The arguments are action, no modifiers, position, the left button and one click; the
		// event is handled on the sketch thread, so three frames are awaited.
		sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
		frames(3);
	}

	static void release(int x, int y) throws Exception {
		// Moves first, so the pointer is already at the release point when the release arrives.
		mouse(MouseEvent.MOVE, x, y);
		mouse(MouseEvent.RELEASE, x, y);
	}

	// Makes "first second" the current line and pair, as setup() does.
	static void setPair(final String first, final String second, final String line) throws Exception {
		onSketch(new Callable() { public Object call(){
			sketch.firstWord = first;
			sketch.secondWord = second;
			sketch.currentLine = line;
			sketch.doFirst();
			return null;
		}});
	}

	@Test
	public void startsOnAPairOfWordsTxt() throws Exception {
		String[] pair = startLine.split(" ");
		assertEquals(2, pair.length);
		boolean found = false;
		for (String line : sketch.loadStrings("words.txt")) {
			found |= line.startsWith(pair[0] + "\t" + pair[1] + "\t");
		}
		assertTrue(startLine, found);
		// Piles are keyed by the two words joined with a tab.
		assertSame(sketch.bigmap.get(pair[0] + "\t" + pair[1]), startPile);
	}

	@Test
	public void hoveredBoxIsTinted() throws Exception {
		// "i love" is followed by you (2) and the (1): boxes 0-333 and 333-500
		setPair("i", "love", "i love");
		mouse(MouseEvent.MOVE, 300, 100);
		int[] seen = (int[]) onSketch(new Callable() { public Object call(){
			return new int[] { sketch.get(480, 100), sketch.get(480, 450) };
		}});
		assertEquals(sketch.color(255, 200, 200), seen[0]);
		assertEquals(sketch.color(255), seen[1]);
	}

	@Test
	public void releaseChoosesAWord() throws Exception {
		setPair("i", "love", "i love");
		release(300, 100);
		assertEquals("i love you", sketch.currentLine);
		assertEquals("love", sketch.firstWord);
		assertEquals("you", sketch.secondWord);
		assertSame(sketch.bigmap.get("love\tyou"), sketch.currentPile);

		release(100, 100);
		assertEquals("i love you", sketch.currentLine);
		assertEquals("you", sketch.secondWord);

		int old = sketch.oldLines.size();
		setPair("you", "close", "smile at me so i hold you close");
		release(300, 100);
		assertEquals("smile at me so i hold you close", sketch.oldLines.get(old));
		assertEquals("and", sketch.currentLine);

		// a follower whose new pair has no line, and a release below the boxes, choose nothing
		onSketch(new Callable() { public Object call(){
			// Fields are the two words, then counts, then follower and count pairs: here one
			// follower, "end", with count 1.
			sketch.currentPile = sketch.new pile("close\tand\t1\t1\tend\t1".split("\t"));
			return null;
		}});
		release(300, 100);
		release(300, 520);
		assertEquals("and", sketch.currentLine);
		assertEquals("and", sketch.secondWord);
	}

	@Test
	public void showingAPileStartsItsMovers() throws Exception {
		setPair("i", "love", "i love");
		frames(20);
		assertTrue(sketch.movers.isEmpty());
		release(300, 100);
		onSketch(new Callable() { public Object call(){
			// "love you" is followed by and (1) and more (1)
			assertEquals(2, sketch.movers.size());
			for (Iterator i = sketch.movers.iterator(); i.hasNext();){
				markovlove.PosMover m = (markovlove.PosMover) i.next();
				assertSame(sketch.posB, m.start);
				assertEquals(m.word, m.word.equals("and") ? 137 : 387, m.end.y, 0);
				assertEquals(260, m.end.x, 0);
			}
			return null;
		}});
		frames(20);
		assertTrue(sketch.movers.isEmpty());
	}

	@Test
	public void pileRules() throws Exception {
		onSketch(new Callable() { public Object call(){
			markovlove.pile p = sketch.new pile("a\tb\t2\t4\tx\t3\ty\t1".split("\t"));
			markovlove.valAndWord x = (markovlove.valAndWord) p.valWords.get(0);
			markovlove.valAndWord y = (markovlove.valAndWord) p.valWords.get(1);
			// The total count is 4, so x gets 3/4 of 500 = 375 px and y gets 125 px, starting at
			// 375.
			assertEquals(Arrays.asList(3, 4, 375f, 125f, 375f), Arrays.asList(x.val, y.val, x.boxheight, y.boxheight, y.boxtop));

			sketch.mouseX = 300;
			sketch.mouseY = 400;
			// y = 400 lies in y's box (375 to 500) and y = 374 lies in x's; x = 100 lies left of
			// the boxes and returns an empty string.
			assertEquals("y", p.click());
			sketch.mouseY = 374;
			assertEquals("x", p.click());
			sketch.mouseX = 100;
			assertEquals("", p.click());

			sketch.randomSeed(1);
			int xs = 0;
			for (int i = 0; i < 4000; i++) {
				String w = p.pickWord();
				assertTrue(w, w.equals("x") || w.equals("y"));
				if (w.equals("x")) xs++;
			}
			// With weight 3/4, about 3000 of 4000 picks should be x; the fixed seed makes the
			// count repeatable.
			assertEquals(3000, xs, 150);
			return null;
		}});
	}
}
