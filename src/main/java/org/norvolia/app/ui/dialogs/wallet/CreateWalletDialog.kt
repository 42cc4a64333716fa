/*
 * Previews CreateWalletDialog at four wizard stages. Each one seeds a WalletCreateWizardViewModel
 * with an initial state and passes that model's state to the dialog. The column's lambda parameter
 * goes unused here, so only the wizard state drives what is shown.
 */
package org.norvolia.app.ui.dialogs.wallet

import androidx.compose.runtime.Composable
import org.norvolia.app.ui.components.designsystem.dialog.DialogPreviewColumn

/**
 * Starting stage, from inProgress called with no argument.
 */
@Composable
private fun previewStart() =
    DialogPreviewColumn {
        val wizard = WalletCreateWizardViewModel(initialState = WalletCreateWizardState.inProgress()).state

        CreateWalletDialog(wizard)
    }

/**
 * Differs from the start preview only in passing true to inProgress.
 */
@Composable
private fun previewCreating() =
    DialogPreviewColumn {
        val wizard =
            WalletCreateWizardViewModel(initialState = WalletCreateWizardState.inProgress(true)).state

        CreateWalletDialog(wizard)
    }

/**
 * Seeds the wizard with initWalletGettingPasswordStage unchanged.
 */
@Composable
private fun previewPasswordStage() =
    DialogPreviewColumn {
        val wizard =
            WalletCreateWizardViewModel(
                initialState = WalletCreateWizardState.inProgress(initWalletGettingPasswordStage),
            ).state

        CreateWalletDialog(wizard)
    }

@Composable
private fun previewPasswordNeedsRepetition() =
    DialogPreviewColumn {
        val wizard =
            WalletCreateWizardViewModel(
                initialState =
                    WalletCreateWizardState.inProgress(
                        initWalletGettingPasswordStage.copy(
                            passwordIssue = PasswordIssue.PasswordNeedsRepetition,
                        ),
                    ),
            ).state

        CreateWalletDialog(wizard)
    }
