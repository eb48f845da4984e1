/*
 * Lists the shapes picked at random for each shape element.
 */
package de.bellevan.nocturn.emergency.puzzle

enum class PuzzleShape { CIRCLE, TRIANGLE, SQUARE, STAR, HEXAGON, DIAMOND }
