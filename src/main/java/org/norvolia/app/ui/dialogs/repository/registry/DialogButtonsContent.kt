package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.functions.Function3
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.AddStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.InitStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus.PreparationNoContinue
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus.Preparing
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus.ReadyForAdd
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus.ReadyForInit
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.StorageMarking
import org.norvolia.app.ui.components.feature.dialogs.SimpleActionDialogControlButtons

internal class DialogButtonsContent(
    private val preparationStatus: PreparationStatus?,
    private val addStatus: AddStatus?,
    private val storageMarkMatch: StorageMarking?,
    private val markConfirmed: Boolean?,
    private val initStatus: InitStatus?,
    private val onClose: () -> Unit,
) : Function3<RowScope, Composer, Int, Unit> {
    override operator fun invoke(
        rowScope: RowScope,
        composer: Composer,
        changed: Int,
    ) {
        var dirty = changed
        // Bits 0x6 hold the change state of rowScope; when the caller left them unset, ask the
        // composer and record 4 for changed or 2 for unchanged.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(
                    rowScope,
                )
            ) {
                4
            } else {
                2
            }
        }
        // Skip only when rowScope is known unchanged and the composer allows skipping; otherwise
        // the buttons are emitted again.
        if (dirty and 0x13 == 0x12 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Every traceEventStart here is paired with the traceEventEnd after the buttons, under
            // the same isTraceInProgress check.
            if (isTraceInProgress()) {
                traceEventStart(
                    -1964654846,
                    dirty,
                    -1,
                    "org.norvolia.app.ui.dialogs.repository.registry.AddRepositoryDialogContents.<anonymous>.<anonymous>.<anonymous> (AddFileSystemRepositoryDialog.kt:290)",
                )
            }
            // Each branch opens and closes its own replace group under a distinct key, so slots
            // remembered in one branch are never read back in another.
            val (primaryActionLabel, actionButtonEnabled, onPrimaryActionCalled) = when (val status = preparationStatus) {
                // While nothing can continue, show a disabled "Add" with a no-op callback that is
                // remembered once and never rebuilt.
                null, is PreparationNoContinue, Preparing -> {
                    composer.startReplaceGroup(1006201580)
                    composer.startReplaceGroup(-1491560864)
                    var onAction = composer.rememberedValue()
                    if (onAction === Composer.Empty) {
                        onAction = {}
                        composer.updateRememberedValue(onAction)
                    }
                    composer.endReplaceGroup()
                    val result =
                        Triple(
                            first = "Add",
                            second = false,
                            third = onAction as () -> Unit,
                        )
                    composer.endReplaceGroup()
                    result
                }

                is ReadyForAdd -> {
                    composer.startReplaceGroup(1006362811)
                    val marking = storageMarkMatch
                    // Enabled only when no add is running and the storage marking is either a
                    // plain match or the remark was confirmed. For example, isRemark true with
                    // markConfirmed null gives false.
                    val enabled = (
                        addStatus == null &&
                            ((marking != null && !marking.isRemark) || markConfirmed == true)
                        )
                    composer.startReplaceGroup(-1491549900)
                    // The callback is recreated only when the status or the confirmation changes.
                    val invalid = composer.changedInstance(preparationStatus) or composer.changed(markConfirmed)
                    var onAction = composer.rememberedValue()
                    if (invalid || onAction === Composer.Empty) {
                        // The lambda captures the current status and flag. Without rebuilding it
                        // on change, a click would use a stale status or confirmation.
                        onAction = {
                            status.startAddExecution(markConfirmed)
                        }
                        composer.updateRememberedValue(onAction)
                    }
                    composer.endReplaceGroup()
                    val result =
                        Triple(
                            first = "Add",
                            second = enabled,
                            third = onAction as () -> Unit,
                        )
                    composer.endReplaceGroup()
                    result
                }

                is ReadyForInit -> {
                    composer.startReplaceGroup(1006787201)
                    val marking = storageMarkMatch
                    // Same rule as adding, but gated on initStatus: a running init disables the
                    // button.
                    val enabled = (
                        initStatus == null &&
                            ((marking != null && !marking.isRemark) || markConfirmed == true)
                        )
                    composer.startReplaceGroup(-1491536148)
                    // As in the add branch, rebuild the callback when the status instance or the
                    // confirmation changes.
                    val invalid = composer.changedInstance(preparationStatus) or composer.changed(markConfirmed)
                    var onAction = composer.rememberedValue()
                    if (invalid || onAction === Composer.Empty) {
                        onAction = {
                            status.startInit(markConfirmed)
                        }
                        composer.updateRememberedValue(onAction)
                    }
                    composer.endReplaceGroup()
                    val result =
                        Triple(
                            first = "Init",
                            second = enabled,
                            third = onAction as () -> Unit,
                        )
                    composer.endReplaceGroup()
                    result
                }
            }
            // Only the rowScope bits (dirty and 14) are forwarded, so the buttons see the same
            // change state this lambda computed.
            SimpleActionDialogControlButtons(
                rowScope,
                primaryActionLabel,
                onPrimaryActionCalled,
                onClose,
                actionButtonEnabled = actionButtonEnabled,
                false,
                composer,
                dirty and 14,
                16,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
