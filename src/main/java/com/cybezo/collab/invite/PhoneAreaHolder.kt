package com.cybezo.collab.invite

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.cybezo.collab.model.CountryCode
import com.cybezo.zjut.R

/**
 * The phone field of an invitation, with its country or area code (China until another is
 * picked); a tap on the code opens the code picker, whose result the fragment hands back.
 */
class PhoneAreaHolder(private val fragment: InviteOutsideCollabFragment, view: View) {
    val phoneEdit: EditText = view.findViewById<EditText>(R.id.edit_phone)!!
    private val countryView: TextView = view.findViewById<TextView>(R.id.country_code)!!
    private var country: CountryCode = CountryCode.CHINA

    init {
        countryView.setOnClickListener {
            fragment.startActivityForResult(Intent(fragment.context, CountryCodeSelectActivity::class.java), 39)
        }
        phoneEdit.addTextChangedListener(EditVerifyTextWatcher(fragment))
        phoneEdit.setOnEditorActionListener(CommentEditorActionListener(fragment))
        refreshCountry()
    }

    fun isPhoneValid(): Boolean = phoneEdit.text.toString().trim().matches(Regex("\\d{5,15}"))

    fun countryCode(): CountryCode = country

    fun selectCountry(countryCode: CountryCode) {
        country = countryCode
    }

    fun refreshCountry() {
        countryView.text = "+" + country.code
    }
}
