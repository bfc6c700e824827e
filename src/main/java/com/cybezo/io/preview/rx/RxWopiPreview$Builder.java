package com.cybezo.io.preview.rx;
