// Injected into Instagram's web pages by InsFragment after every load. Gives each post a
// Download button that hands the post's link to the app through callback.onClicked(url).
// Runs many times per page, so posts that already have a button are skipped.
(function () {
    var posts = document.querySelectorAll('article');
    for (var i = 0; i < posts.length; i++) {
        var post = posts[i];
        if (post.getAttribute('data-dl')) continue;
        var link = post.querySelector('a[href*="/p/"], a[href*="/reel/"], a[href*="/tv/"]');
        if (!link) continue;
        post.setAttribute('data-dl', '1');
        var btn = document.createElement('button');
        btn.textContent = 'Download';
        btn.onclick = (function (url) {
            return function (e) {
                e.preventDefault();
                e.stopPropagation();
                callback.onClicked(url);
            };
        })(link.href);
        post.insertBefore(btn, post.firstChild);
    }
})();
