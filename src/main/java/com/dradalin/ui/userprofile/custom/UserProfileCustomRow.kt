package com.dradalin.ui.userprofile.custom

import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import com.dradalin.ui.userprofile.account.UserProfileIconActionRow

/** The sections of the account screen. */
public enum class UserProfileSection { Profile, Account }

/**
 * A host's own row on the account screen, in [section] at position [index] among that section's
 * rows (past the end: last); clicks report [id].
 */
public data class UserProfileCustomRow(
    val id: String,
    val title: String,
    @DrawableRes val iconRes: Int,
    val section: UserProfileSection = UserProfileSection.Profile,
    val index: Int = Int.MAX_VALUE,
)

internal enum class UserProfileRow { ManageAccount, Security, SignOut }

internal sealed interface UserProfileListRow {
    data class BuiltIn(val row: UserProfileRow) : UserProfileListRow

    data class Custom(val row: UserProfileCustomRow) : UserProfileListRow
}

/** The built-in [rows] of [section] with the custom rows of that section placed at their index. */
internal fun buildRenderedRows(
    rows: List<UserProfileRow>,
    section: UserProfileSection,
    customRows: List<UserProfileCustomRow>,
): List<UserProfileListRow> {
    // Built-in rows come first. Custom rows are then inserted into this growing list, so each
    // index counts positions in the final list.
    val rendered = rows.map<UserProfileRow, UserProfileListRow> { UserProfileListRow.BuiltIn(it) }.toMutableList()
    // Only rows of this section are used, inserted in ascending index order. The sort is stable,
    // so among rows with equal index the later one lands in front.
    customRows.filter { it.section == section }.sortedBy { it.index }.forEach {
        // Out-of-range indexes are clamped: a negative index puts the row first, and past the end
        // appends it. For example, with three built-ins, index 5 or the default Int.MAX_VALUE
        // inserts at 3.
        rendered.add(it.index.coerceIn(0, rendered.size), UserProfileListRow.Custom(it))
    }
    return rendered
}

@Composable
internal fun CustomRowView(row: UserProfileCustomRow, onClick: () -> Unit) {
    UserProfileIconActionRow(iconRes = row.iconRes, text = row.title, onClick = onClick)
}
