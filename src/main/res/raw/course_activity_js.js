// Reader settings called from WebviewActivity (javascript: URLs).
function updateFontSize(size) { document.body.style.fontSize = size + 'px'; }
function changeTheme(theme) { document.body.className = theme === 'white' ? '' : theme; }
function changeLineHeight(height) { document.body.style.lineHeight = height; }
function changeTextAlignment(alignment) { document.body.style.textAlign = alignment; }
