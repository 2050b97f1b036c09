package utils

/** An earned sticker; image is its file name under assets/stickers/. */
class Sticker(val name: String, val image: String)
