package com.galridex.reader.activity

import androidx.appcompat.app.AppCompatActivity

/** A payment gateway's screen. */
open class BasePaymentActivity : AppCompatActivity()
