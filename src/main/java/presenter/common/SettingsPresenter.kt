package presenter.common

/** Type of SettingsFragment's unused presenter field. */
class SettingsPresenter
