/*
 * Enumerates three send states; reordering the constants changes their ordinal values.
 */
package unnamed;

public enum SendStatus {
    Sending, Fail, OK
}
