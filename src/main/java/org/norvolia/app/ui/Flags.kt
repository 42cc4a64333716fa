/*
 * Declares one compile-time boolean constant, enableUnfinishedFeatures, set to false.
 */
package org.norvolia.app.ui

const val enableUnfinishedFeatures = false
