package utils

/**
 * The topics. Each has its English title and its name in the other languages, in the order of the
 * properties below (ar, bn, cns, cnt, cs, da, de, es, fi, fr, gr, he, hi, hu, id, it, ja, ko, ms,
 * nb, nl, po, pt, ro, ru, sv, th, tr, uk, vi).
 */
enum class TopicType(private val english: String, private vararg val names: String) {
    Alphabet("Alphabet", "الأبجدية", "বর্ণমালা", "字母表", "字母表", "Abeceda", "Alfabet", "Alphabet", "Alfabeto", "Aakkoset",
        "L'alphabet", "Αλφάβητο", "אלפבית", "वर्णमाला", "Ábécé", "Alfabet", "Alfabeto", "アルファベット", "알파벳", "Abjad",
        "Alfabet", "Alfabet", "Alfabet", "Alfabeto", "Alfabet", "Алфавит", "Alfabet", "ตัวอักษร", "Alfabe", "Алфавіт", "Bảng chữ cái"),
    Animals("Animals", "الحيوانات", "প্রাণী", "动物", "動物", "Zvířata", "Dyr", "Tiere", "Animales", "Eläimet",
        "Les animaux", "Ζώα", "חיות", "जानवर", "Állatok", "Hewan", "Animali", "動物", "동물", "Haiwan",
        "Dyr", "Dieren", "Zwierzęta", "Animais", "Animale", "Животные", "Djur", "สัตว์", "Hayvanlar", "Тварини", "Động vật"),
    Food("Food", "الطعام", "খাবার", "食物", "食物", "Jídlo", "Mad", "Essen", "Comida", "Ruoka",
        "La nourriture", "Φαγητό", "אוכל", "भोजन", "Étel", "Makanan", "Cibo", "食べ物", "음식", "Makanan",
        "Mat", "Eten", "Jedzenie", "Comida", "Mâncare", "Еда", "Mat", "อาหาร", "Yiyecek", "Їжа", "Thức ăn");

    fun displayName(): String = english

    val arabic get() = names[0]
    val bengali get() = names[1]
    val chineseSimplified get() = names[2]
    val chineseTraditional get() = names[3]
    val czech get() = names[4]
    val danish get() = names[5]
    val german get() = names[6]
    val spanish get() = names[7]
    val finnish get() = names[8]
    val french get() = names[9]
    val greek get() = names[10]
    val hebrew get() = names[11]
    val hindi get() = names[12]
    val hungarian get() = names[13]
    val indonesian get() = names[14]
    val italian get() = names[15]
    val japanese get() = names[16]
    val korean get() = names[17]
    val malay get() = names[18]
    val norwegian get() = names[19]
    val dutch get() = names[20]
    val polish get() = names[21]
    val portuguese get() = names[22]
    val romanian get() = names[23]
    val russian get() = names[24]
    val swedish get() = names[25]
    val thai get() = names[26]
    val turkish get() = names[27]
    val ukrainian get() = names[28]
    val vietnamese get() = names[29]
}
