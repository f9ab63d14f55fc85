package app.feature.main.ui.bean

/** One cell of the picture grid: a picture path and its view type (1 picture, 2 the camera cell). */
class Item(val url: String, val type: Int)
