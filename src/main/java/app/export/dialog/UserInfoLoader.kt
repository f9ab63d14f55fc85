package app.export.dialog

/** Type of SettingsFragment's unused userInfoLoader field. */
class UserInfoLoader
