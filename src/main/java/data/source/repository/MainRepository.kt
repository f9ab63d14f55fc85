package data.source.repository

class MainRepository
