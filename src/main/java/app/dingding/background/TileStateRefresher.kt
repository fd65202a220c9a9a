/*
 * Sets the quick-settings tile to active or inactive from the stored enabled flag and pushes the
 * change; it only reads the setting and never writes it.
 */
package app.dingding.background

import android.service.quicksettings.Tile
import app.settings.SettingsStore
import com.zentalin.dingdinghelper.service.DingDingTileService
import kotlinx.coroutines.flow.first

class TileStateRefresher(
    private val service: DingDingTileService,
    private val tile: Tile
) {

    suspend fun refresh() {
        val enabled = SettingsStore.getInstance(service.applicationContext).enabled.first()
        tile.state = if (enabled) Tile.STATE_ACTIVE else Tile.STATE_INACTIVE
        tile.updateTile()
    }
}
