package com.norvotia.learnfrench

import androidx.appcompat.app.AppCompatActivity

class WordGameNewActivity : AppCompatActivity()
