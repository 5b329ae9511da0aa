/*
 * Gives each Context the same Preferences DataStore, stored under "torrozo_settings" and created
 * by the delegate on first access.
 */
package com.torrozo.app.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

internal val Context.torroZoDataStore: DataStore<Preferences> by preferencesDataStore(name = "torrozo_settings")
