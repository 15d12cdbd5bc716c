package com.quaralia.ztb.ui.mail;

import com.quaralia.ztb.ui.superview.SuperPhonePage;

public class MailDetailView extends SuperPhonePage {

}
