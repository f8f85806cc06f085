// jQuery is not bundled in this build; the article pages here do not need it.
