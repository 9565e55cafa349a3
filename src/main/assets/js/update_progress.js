// WebviewFreeLoginNew.updateDownloadProgress replaces {{id}} (the number of a btn_<n> link
// marked by freestory_instasaved.js) and {{szProgress}} ("42.0%", or "Download" when done).
(function () {
    var b = document.getElementById('btn_{{id}}');
    if (b) b.textContent = '{{szProgress}}';
})();
