/*
 * Background thread that drives outgoing traffic, pausing 5 ms per pass while the connection runs.
 * When a reconnect is flagged it resends GameContext.outBuffer, first resetting the session if no
 * failure has been counted, and clears retryCount once the send succeeds. Otherwise it adds 70 to
 * sendTick on every pass and, once sendTick reaches sendInterval while sending is on, sends either
 * an ack or the pending data and zeros the tick. Exceptions follow the same retry and loss rules
 * as SocketReader, and the two threads share the retry count.
 */
package unnamed;

class SocketWriter extends Thread {
    private final NetworkConnection connection;

    SocketWriter(NetworkConnection connection) {
        this.connection = connection;
    }

    public synchronized void run() {
        try {
            while (this.connection.running) {
                try {
                    GameContext context = GameContext.getInstance();
                    short tick = context.sendTick;
                    GameContext.getInstance();
                    // sendTick is a short and returns to 0 only after a send, so it wraps if it
                    // keeps rising; 32760 plus 70 gives -32706.
                    context.sendTick = (short) (tick + 70);

                    if (GameContext.getInstance().reconnecting || GameContext.getInstance().reconnectPending) {
                        // Both flags are cleared before the resend, so a failure in send needs a
                        // new request to retry.
                        GameContext.getInstance().reconnecting = false;
                        GameContext.getInstance().reconnectPending = false;

                        // A count of 0 means the reconnect was flagged without a counted failure,
                        // so the session is reset before the buffer is resent.
                        if (connection.retryCount == 0) {
                            GameContext.getInstance().resetSession();
                        }

                        connection.send(GameContext.getInstance().outBuffer);

                        // While paused, each resent buffer's length is added to startTime.
                        if (GameConfig.paused) {
                            GameConfig.startTime += GameContext.getInstance().outBuffer.length;
                        }

                        GameContext.getInstance().onPacketSent();
                        connection.retryCount = 0;
                    } else {
                        if (GameContext.getInstance().sendTick >= GameContext.getInstance().sendInterval
                                && GameContext.getInstance().sending) {
                            // An ack is sent when none is pending; otherwise the pending data goes
                            // out instead.
                            if (!GameContext.getInstance().ackPending) {
                                PacketSender.getInstance().sendAck();
                            } else {
                                GameContext.getInstance().sendPending();
                            }

                            GameContext.getInstance().sendTick = 0;
                        }
                    }

                    GameContext.getInstance();
                    Thread.sleep(5L);
                } catch (Exception e) {
                    GameContext.getInstance().connection.disconnect();
                    GameContext.getInstance().reconnecting = false;

                    if (GameContext.getInstance().retrying) {
                        if (GameContext.getInstance().canRetry) {
                            GameContext.getInstance().restart();
                        } else {
                            GameContext.getInstance().handleConnectionLoss(NetworkConnection.getInstance());
                        }
                    } else {
                        // Same counting as the reader: the first failure schedules a reconnect and
                        // a second before a successful resend reports loss.
                        connection.retryCount++;

                        if (connection.retryCount < 2) {
                            GameContext.getInstance().reconnectPending = true;
                        } else {
                            GameContext.getInstance().handleConnectionLoss(NetworkConnection.getInstance());
                        }
                    }

                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.connection.running = false;
        }
    }
}
