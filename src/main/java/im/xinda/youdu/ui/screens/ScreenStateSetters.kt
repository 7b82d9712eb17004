package im.xinda.youdu.ui.screens

import androidx.compose.runtime.MutableState

// The setters that VoIPLiveKitScreen's dialog, sheet and toggle actions write their flags through.
fun setInfoDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setFloatDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setPermissionDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setStatusDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setExitDialogShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setSettingsSheetShown(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setSpeakerToggled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
fun setMuteToggled(state: MutableState<Boolean>, value: Boolean) { state.value = value }
