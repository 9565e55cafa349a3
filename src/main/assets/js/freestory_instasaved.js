// Injected into the story-viewer page by WebviewFreeLoginNew.injectJs, which first replaces
// {{download}} with the app's "Download" string. Each download link gets the id btn_<n> and that
// label; tapping it tells the app its id (navButton.sendButtonId), so update_progress.js can
// show the progress on it. Runs many times per page, so marked links are skipped.
(function () {
    var links = document.querySelectorAll('a[download], a[href*=".mp4"], a[href*=".jpg"]');
    window.dlCount = window.dlCount || 0;
    for (var i = 0; i < links.length; i++) {
        var a = links[i];
        if (a.id && a.id.indexOf('btn_') === 0) continue;
        a.id = 'btn_' + window.dlCount++;
        a.textContent = '{{download}}';
        a.addEventListener('click', function () {
            if (window.navButton) navButton.sendButtonId(this.id);
        });
    }
})();
