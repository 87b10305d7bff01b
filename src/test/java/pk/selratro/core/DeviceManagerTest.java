/*
 * Checks the rules DeviceManager and SelratroManager enforce on registering devices and sending
 * messages, using a Probe whose flags are fixed per instance and which records the id of each
 * message it handles. In these tests a device with flags 3 or 1 can send and one with only 2
 * cannot, and a sender never receives its own message. SelratroManager also checks that a Point
 * payload lies inside the 9x9 grid and rejects payloads of other types.
 */
package pk.selratro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pk.selratro.lib.android_support.Point;
import pk.selratro.lib.plugin.SelratroManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

	/** A device with the given flags that keeps the ids it receives. */
	private static class Probe extends Device {
		final int flags;
		final List<Integer> received = new ArrayList<Integer>();

		Probe(int flags) {
			this.flags = flags;
		}

		@Override
		protected Object handle(Message message) {
			received.add(message.id);
			return null;
		}

		@Override
		protected int getFlags() {
			return flags;
		}
	}

	/**
	 * Passes only when the action throws a GameException with exactly this message.
	 */
	private static void assertThrows(String text, Runnable action) {
		try {
			action.run();
			fail("no GameException: " + text);
		} catch (GameException e) {
			assertEquals(text, e.getMessage());
		}
	}

	@Test
	public void registrationAndSendingRulesThrow() {
		final DeviceManager manager = new DeviceManager();
		final Probe sender = new Probe(3);
		final Probe receiver = new Probe(2);
		manager.register(sender);
		manager.register(receiver);
		assertThrows("Device already registered", () -> manager.register(sender));
		assertThrows("Device registered with another manager", () -> new DeviceManager().register(sender));

		sender.createMessage(1);
		assertEquals(List.of(1), receiver.received);
		assertTrue(sender.received.isEmpty());
		assertThrows("Output devices cannot send messages, Gwendolyn!!!!", () -> receiver.createMessage(1));
	}

	@Test
	public void managerStopsCellsOutsideGridAndRejectsOtherPayloads() {
		final SelratroManager manager = new SelratroManager();
		final Probe sender = new Probe(1);
		final Probe receiver = new Probe(2);
		manager.register(sender);
		manager.register(receiver);

		// Cells with x = 9 or y = -1 lie outside the grid: the message comes back with status 1
		// and is never delivered.
		assertEquals(1, sender.createMessage(3, new Point(9, 0)).status);
		assertEquals(1, sender.createMessage(2, new Point(0, -1)).status);
		assertTrue(receiver.received.isEmpty());
		// (8,8), the last cell inside the grid, is delivered.
		sender.createMessage(3, new Point(8, 8));
		assertEquals(List.of(3), receiver.received);
		assertThrows("Message data contains invalid or incompatible class, Mabel!!!!",
				() -> sender.createMessage(3, "cell"));
	}
}
