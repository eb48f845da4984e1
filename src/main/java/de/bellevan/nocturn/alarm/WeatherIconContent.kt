package de.bellevan.nocturn.alarm

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.WbSunny
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import de.bellevan.nocturn.weather.DetailedWeather

internal class WeatherIconContent(
    private val weather: State<DetailedWeather?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Reading the State here, inside invoke, makes the icon recompose when the weather value
        // changes.
        val wx = weather.value
        if (wx != null) {
            Text(text = wx.emoji, style = MaterialTheme.typography.titleLarge)
        } else {
            // Shown whenever the weather is null.
            Icon(
                imageVector = Icons.Filled.WbSunny,
                contentDescription = "Wetter",
            )
        }
    }
}
