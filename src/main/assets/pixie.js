// Redirect rules the app applies to every URL the navigator opens (window.pixie.parseUri) and to
// scanned data (window.pixie.parseScanUri). Each returns the URL to open, "" to keep the URL as it
// is, or "pixie:stop" to cancel. A resource update may replace this file with
// json/galleon/pixie/pixie.js under the source dir.
window.pixie = {
    parseUri: function (url, contextJson) {
        return '';
    },
    parseScanUri: function (data, contextJson) {
        if (/^(https?|app|rn|file):\/\//.test(data)) {
            return data;
        }
        return 'pixie:stop';
    }
};
