/*
 * Enumerates three chat phases; declaration order sets their ordinal values and comparisons.
 */
package unnamed;

public enum ChatPhase {
    Starting, UserReply, DevReply
}
