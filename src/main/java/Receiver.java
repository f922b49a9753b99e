/**
 * Callback for a finished download: the bytes with their count, or failure.
 */
public interface Receiver {
    void received(String url, byte[] data, int size);
    void failure(String url);
}
