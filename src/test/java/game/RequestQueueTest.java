package game;

import static org.junit.Assert.assertArrayEquals;

import java.io.DataOutputStream;

import org.junit.Test;

import unnamed.GameContext;
import unnamed.PacketSender;

/** Every job's requests: the queue keeps a request whose writing the writer's keep-alive interrupts. */
public class RequestQueueTest {
	@Test
	public void aKeepAliveBuiltOnTheWritersThreadMeanwhileLeavesTheRequestWhole() throws Exception {
		final PacketSender sender = new PacketSender();
		DataOutputStream request = GameContext.openPacket((short) 611);
		Thread writer = new Thread() {
			public void run() {
				sender.sendAck();
			}
		};
		writer.start();
		writer.join();
		request.writeInt(7);
		GameContext.getInstance().send();
		GameContext.getInstance().resetSession();
		// framed as length, code, body: the keep-alive 5120, then 611 with its int
		assertArrayEquals(new byte[] { 0, 2, 20, 0, 0, 6, 2, 99, 0, 0, 0, 7 }, GameContext.getInstance().outBuffer);
	}
}
