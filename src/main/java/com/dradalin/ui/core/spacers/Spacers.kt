/*
 * Provides fixed-size Compose spacers, so layouts can insert standard gaps without building
 * modifiers inline. The vertical spacers set only a height and the horizontal spacers set only a
 * width, each taken from a shared dimension constant. The functions hold no state and need no call
 * order.
 */
package com.dradalin.ui.core.spacers

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.dradalin.ui.core.dimens.dp4
import com.dradalin.ui.core.dimens.dp8
import com.dradalin.ui.core.dimens.dp12
import com.dradalin.ui.core.dimens.dp16
import com.dradalin.ui.core.dimens.dp20
import com.dradalin.ui.core.dimens.dp24
import com.dradalin.ui.core.dimens.dp32

internal object Spacers {
    /**
     * Each spacer here sizes only its height, so it adds a gap between items stacked in a column.
     */
    internal object Vertical {
        @Composable
        internal fun Spacer8() {
            Spacer(modifier = Modifier.height(dp8))
        }

        @Composable
        internal fun Spacer12() {
            Spacer(modifier = Modifier.height(dp12))
        }

        @Composable
        internal fun Spacer16() {
            Spacer(modifier = Modifier.height(dp16))
        }

        @Composable
        internal fun Spacer4() {
            Spacer(modifier = Modifier.height(dp4))
        }

        @Composable
        internal fun Spacer20() {
            Spacer(modifier = Modifier.height(dp20))
        }

        @Composable
        internal fun Spacer24() {
            Spacer(modifier = Modifier.height(dp24))
        }

        @Composable
        internal fun Spacer32() {
            Spacer(modifier = Modifier.height(dp32))
        }
    }

    /**
     * Each spacer here sizes only its width, so it adds a gap between items placed side by side in
     * a row.
     */
    internal object Horizontal {
        @Composable
        internal fun Spacer8() {
            Spacer(modifier = Modifier.width(dp8))
        }

        @Composable
        internal fun Spacer16() {
            Spacer(modifier = Modifier.width(dp16))
        }
    }
}
