// Stand-in for the app's chat and subscription server: HTTP and Socket.IO on one port, on
// 127.0.0.1 only. GET /dbversion answers the timetable version (DB_VERSION, default 57);
// "register"/"unregister" keep each device token's subscribed trains; "join" and "new message"
// carry a train's chat room.
const http = require('http');

const port = Number(process.env.PORT || 3000);
const version = process.env.DB_VERSION || '57';

const server = http.createServer((req, res) => {
    if (req.method === 'GET' && req.url === '/dbversion') {
        res.writeHead(200, {'Content-Type': 'text/plain'});
        res.end(version);
    } else {
        res.writeHead(404);
        res.end();
    }
});
const io = require('socket.io')(server);
const subscriptions = new Map(); // device token -> Set of train numbers

io.on('connection', (socket) => {
    socket.on('register', (data) => {
        const room = String(data.room);
        if (!subscriptions.has(data.token)) subscriptions.set(data.token, new Set());
        const rooms = subscriptions.get(data.token);
        if (rooms.has(room)) {
            socket.emit('new register', {room: '-1'});
        } else {
            rooms.add(room);
            socket.emit('new register', {room: room});
        }
    });

    socket.on('unregister', (data) => {
        const room = String(data.room);
        const rooms = subscriptions.get(data.token);
        if (rooms) rooms.delete(room);
        socket.emit('new unregister', {room: room});
    });

    socket.on('join', (data) => {
        if (socket.chatRoom) socket.leave(socket.chatRoom);
        socket.chatRoom = 'train ' + data.room;
        socket.join(socket.chatRoom);
    });

    socket.on('new message', (data) => {
        io.to('train ' + data.room).emit('new message',
            {username: data.username, nickname: data.nickname, message: data.message});
    });
});

server.listen(port, '127.0.0.1', () => {
    console.log(`chat server on 127.0.0.1:${port}, timetable version ${version}`);
});
