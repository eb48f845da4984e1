/*
 * Empty holder type with no fields, methods or behaviour of its own.
 */
package de.bellevan.nocturn;

public final class NocturnApplication_ComponentTreeDeps {
}
