// pixie.js from the sample tower: opens the store pages from the h5 module.
window.pixie = {
    from: 'tower',
    parseUri: function (url, contextJson) {
        return url === 'https://partner.shop.example/store' ? 'https://static.shop.example/index.html' : '';
    },
    parseScanUri: function (data, contextJson) {
        return /^(https?|app|rn|file):\/\//.test(data) ? data : 'pixie:stop';
    }
};
