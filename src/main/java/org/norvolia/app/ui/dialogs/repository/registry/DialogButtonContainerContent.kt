package org.norvolia.app.ui.dialogs.repository.registry

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.internal.rememberComposableLambda
import kotlin.jvm.functions.Function2
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.AddStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.InitStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.PreparationStatus
import org.norvolia.app.core.persistence.drivers.filesystem.operations.AddFileSystemRepositoryOperation.StorageMarking
import org.norvolia.app.ui.components.designsystem.dialog.DialogButtonContainer

internal class DialogButtonContainerContent(
    private val preparationStatus: PreparationStatus?,
    private val addStatus: AddStatus?,
    private val storageMarkMatch: StorageMarking?,
    private val markConfirmed: Boolean?,
    private val initStatus: InitStatus?,
    private val onClose: () -> Unit,
) : Function2<Composer, Int, Unit> {
    override operator fun invoke(
        composer: Composer,
        changed: Int,
    ) {
        // Bits 0x3 equal to 0x2 report no change; only then, and only while the composer is
        // skipping, is the body skipped.
        if (changed and 0x3 != 0x2 || !composer.skipping) {
            if (isTraceInProgress()) {
                // Paired with the traceEventEnd below, under the same isTraceInProgress check.
                traceEventStart(
                    228414390,
                    changed,
                    -1,
                    "org.norvolia.app.ui.dialogs.repository.registry.AddRepositoryDialogContents.<anonymous>.<anonymous> (AddFileSystemRepositoryDialog.kt:289)",
                )
            }
            DialogButtonContainer(
                content = rememberComposableLambda(
                    -1964654846,
                    true,
                    DialogButtonsContent(
                        preparationStatus,
                        addStatus,
                        storageMarkMatch,
                        markConfirmed,
                        initStatus,
                        onClose,
                    ),
                    composer,
                    54,
                ),
                composer,
                6,
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
