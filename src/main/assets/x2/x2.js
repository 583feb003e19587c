// Shared script of X2 magazine pages (copied into the magazine's workspace as x2/x2.js).
// It answers the reader's calls and reads the settings the reader appends to the page url:
// ?setFontSize#9&setViewMode#0&changeBackground#f5f5f5
function setFontSize(size) {
    document.body.style.fontSize = (10 + parseInt(size, 10)) + 'px';
}
function changeBackground(color) {
    document.body.style.backgroundColor = color.charAt(0) == '#' ? color : '#' + color;
}
function setViewMode(night) {
    document.body.style.color = night == 1 ? '#b2b2b2' : '#333333';
}
function eachVideo(fn) {
    var videos = document.getElementsByTagName('video');
    for (var i = 0; i < videos.length; i++) {
        fn(videos[i]);
    }
}
function stopAllVideos() {
    eachVideo(function (v) { v.pause(); });
}
function viewToBack() {
    eachVideo(function (v) { v.style.visibility = 'hidden'; });
}
function viewToFront() {
    eachVideo(function (v) { v.style.visibility = 'visible'; });
}
function videoIsPlaying() {
    var playing = false;
    eachVideo(function (v) { playing = playing || !v.paused; });
    return playing;
}
function switchVideo() {
    eachVideo(function (v) { v.setAttribute('controls', 'controls'); });
}
function popArticleImage(path) {
    Android.actionPopPictures(path);
}
function linkArticle(id) {
    Android.actionForwardPage(id);
}
window.addEventListener('load', function () {
    var query = location.href.split('?')[1] || '';
    var params = query.split('&');
    for (var i = 0; i < params.length; i++) {
        var kv = params[i].split('#');
        if (kv.length == 2 && typeof window[kv[0]] == 'function') {
            window[kv[0]](kv[1]);
        }
    }
});
