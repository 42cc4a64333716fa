/*
 * Each call returns a new AndroidRepositoryOpenService as the RepositoryOpenService used on
 * Android.
 */
package org.norvolia.app.ui.domain.services

import org.norvolia.app.ui.domain.wiring.ApplicationServices

public fun createRepositoryOpenService(applicationServices: ApplicationServices): RepositoryOpenService =
    AndroidRepositoryOpenService()
