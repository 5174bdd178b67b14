/*
 * Background thread that, while the connection's running flag stays true, polls the input stream
 * and hands each complete frame to PacketHandler's queue. A null frame counts as a failed read:
 * during a retry it reports connection loss; otherwise it increments failCount and either shows a
 * menu message or, after more than 30 failures, reports loss. An exception in any pass disconnects
 * and then chooses between a restart, one reconnect through reconnectPending (which SocketWriter
 * acts on) or connection loss.
 */
package unnamed;

class SocketReader extends Thread {
    private final NetworkConnection connection;

    SocketReader(NetworkConnection connection) {
        this.connection = connection;
    }

    public void run() {
        try {
            while (connection.running) {
                try {
                    // Checking available first keeps readPacket from blocking on a length when
                    // nothing has arrived; a null input stream throws here and takes the exception
                    // path below.
                    if (connection.inputStream.available() > 0) {
                        byte[] packet = connection.readPacket();

                        // While paused, each received body length, without its two-byte header, is
                        // added to lastTime.
                        if (GameConfig.paused && packet != null) {
                            GameConfig.lastTime += packet.length;
                        }

                        if (packet != null) {
                            PacketHandler.getInstance().enqueue(packet);
                        } else {
                            if (GameContext.getInstance().retrying) {
                                GameContext.getInstance().handleConnectionLoss(NetworkConnection.getInstance());
                            } else {
                                GameContext.getInstance().failCount++;

                                // When speed is not 1, each failed read shows string-table entry
                                // 124, or 125 if timedOut is set; when speed is 1, only more than
                                // 30 failures report loss.
                                if (GameConfig.speed != 1) {
                                    GameContext.getInstance().reconnecting = false;
                                    GameContext.getInstance().sending = false;
                                    GameCanvas.getInstance().setDialogOpen(false);

                                    if (!GameContext.getInstance().timedOut) {
                                        GameData.getInstance().isSaving = true;
                                        ScreenManager.getInstance().setScreen((byte) 7);
                                        MenuController.getInstance().sendAction((byte) 7,
                                                connection.stringTable.get(124), (byte) 2);
                                    } else {
                                        GameData.getInstance().isSaving = true;
                                        ScreenManager.getInstance().setScreen((byte) 7);
                                        MenuController.getInstance().sendAction((byte) 7,
                                                connection.stringTable.get(125), (byte) 2);
                                    }
                                } else if (GameContext.getInstance().failCount > 30) {
                                    GameContext.getInstance().handleConnectionLoss(NetworkConnection.getInstance());
                                }
                            }
                        }
                    }

                    GameContext.getInstance();
                    Thread.sleep(0L);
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
                        // The first failure makes the count 1 and schedules a reconnect; a second
                        // before a successful resend makes it 2 and reports loss.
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
            // Errors outside the per-pass handler clear running, which also ends the writer's
            // loop.
            e.printStackTrace();
            connection.running = false;
        }
    }
}
