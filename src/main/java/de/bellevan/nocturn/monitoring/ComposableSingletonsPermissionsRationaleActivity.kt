package de.bellevan.nocturn.monitoring

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of the permissions rationale screen, created once and shared.
object `ComposableSingletons$PermissionsRationaleActivityKt` {
    /**
     * The integer is this lambda's composition key and must stay distinct from its siblings; false
     * leaves it untracked, as it captures no changing state.
     */
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(
        1386291788, false, PermissionsRationaleActivityLambda1,
    ) as (Composer, Int) -> Unit

    internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(
        -61760365, false, PermissionsRationaleActivityLambda2,
    ) as (Composer, Int) -> Unit

    /**
     * Unlike the two above, this one receives PaddingValues from its caller.
     */
    internal val lambda_3: (PaddingValues, Composer, Int) -> Unit = composableLambdaInstance(
        991585783, false, PermissionsRationaleActivityLambda3,
    ) as (PaddingValues, Composer, Int) -> Unit
}
