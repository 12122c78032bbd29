// Requests of the share pages; the server answers JSON with a status (0 = ok).
function getJson(url, body) {
    var init = body === undefined ? {} : {method: 'POST', body: body,
        headers: {'Content-Type': 'application/x-www-form-urlencoded'}};
    return fetch(url, init).then(function (r) { return r.json(); });
}

function download(name) {
    getJson('/createDownloadLink?file=' + encodeURIComponent(name)).then(function (o) {
        location.href = '/download?token=' + o.token;
    });
}

function listFiles() {
    getJson('/getfiles').then(function (o) {
        var ul = document.getElementById('files');
        o.files.forEach(function (name) {
            var li = document.createElement('li'), a = document.createElement('a');
            a.href = '#';
            a.textContent = name;
            a.onclick = function () { download(name); return false; };
            li.appendChild(a);
            ul.appendChild(li);
        });
    });
}

function showSingle() {
    getJson('/getfiles').then(function (o) {
        var name = o.files[0];
        document.getElementById('icon').src = 'data:image/png;base64,' + o.icon;
        document.getElementById('name').textContent = name;
        document.getElementById('download').onclick = function () { download(name); };
    });
}

function login(form) {
    getJson('/dologin', new URLSearchParams({password: form.password.value}).toString()).then(function (o) {
        if (o.status === 0) location.href = '/';
        else document.getElementById('message').textContent = o.message;
    });
    return false;
}

function askPermission() {
    getJson('/askpermission').then(function (o) {
        if (o.message) document.getElementById('message').textContent = o.message;
        else location.href = '/';
    });
}
