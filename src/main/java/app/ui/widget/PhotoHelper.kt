package app.ui.widget

/** Type of PhotoIdentifyActivity's photoHelper field, which nothing uses. */
class PhotoHelper
