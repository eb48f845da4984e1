/*
 * Holds one puzzle: the ordered sequence to reproduce and the pool of candidate elements.
 */
package de.bellevan.nocturn.emergency.puzzle

data class Puzzle(
    val sequence: List<PuzzleElement>,
    val pool: List<PuzzleElement>,
)
